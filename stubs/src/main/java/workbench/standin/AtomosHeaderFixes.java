/*
 * Part of the workbench stand-in (WorkbenchStandIn): it stands in for the e4 workbench, the host program that loads
 * these plug-ins and is not part of this project.
 */
package workbench.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.felix.atomos.Atomos;
import org.osgi.framework.Constants;

/**
 * Optional Atomos header fixes so that EVERY bundle of this dependency set resolves under Atomos
 * (without them jface, jface.databinding, ui.forms, e4.core.di and e4.core.contexts stay INSTALLED,
 * although their classes still load from the class path):
 * <ul>
 * <li>the SWT fragment org.eclipse.swt.gtk.linux.* has no host, because org.eclipse.platform:org.eclipse.swt is
 * excluded from the build: present the fragment as the host bundle org.eclipse.swt itself;</li>
 * <li>e4.core.di has Require-Bundle: javax.annotation;bundle-version="[1.3.5,2.0.0)" (an Eclipse Orbit name):
 * give jakarta.annotation-api 1.3.x (javax.annotation package) that symbolic name;</li>
 * <li>ui.forms requires org.eclipse.e4.ui.css.core / org.eclipse.e4.ui.css.swt, which are left out of the set
 * (they pull batik and need Orbit bundle names not on Maven Central): drop those two Require-Bundle clauses.</li>
 * </ul>
 */
public final class AtomosHeaderFixes implements Atomos.HeaderProvider {

    @Override
    public Optional<Map<String, String>> apply(String location, Map<String, String> headers) {
        String bsnHeader = headers.get(Constants.BUNDLE_SYMBOLICNAME);
        if (bsnHeader == null) return Optional.empty();
        String bsn = bsnHeader.split(";")[0].trim();
        if (bsn.startsWith("org.eclipse.swt.gtk.linux.") && headers.containsKey(Constants.FRAGMENT_HOST)) {
            Map<String, String> h = new HashMap<>(headers);
            h.remove(Constants.FRAGMENT_HOST);
            h.put(Constants.BUNDLE_SYMBOLICNAME, "org.eclipse.swt;singleton:=true");
            return Optional.of(h);
        }
        if (bsn.equals("jakarta.annotation-api") && String.valueOf(headers.get(Constants.BUNDLE_VERSION)).startsWith("1.3.")) {
            Map<String, String> h = new HashMap<>(headers);
            h.put(Constants.BUNDLE_SYMBOLICNAME, "javax.annotation");
            return Optional.of(h);
        }
        if (bsn.equals("org.eclipse.ui.forms") && headers.containsKey(Constants.REQUIRE_BUNDLE)) {
            List<String> kept = new ArrayList<>();
            for (String clause : splitClauses(headers.get(Constants.REQUIRE_BUNDLE))) {
                String name = clause.split(";")[0].trim();
                if (!name.equals("org.eclipse.e4.ui.css.core") && !name.equals("org.eclipse.e4.ui.css.swt")) kept.add(clause);
            }
            Map<String, String> h = new HashMap<>(headers);
            h.put(Constants.REQUIRE_BUNDLE, String.join(",", kept));
            return Optional.of(h);
        }
        return Optional.empty();
    }

    /** splits a manifest header at commas that are not inside double quotes */
    static List<String> splitClauses(String header) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (char c : header.toCharArray()) {
            if (c == '"') quoted = !quoted;
            if (c == ',' && !quoted) { out.add(cur.toString().trim()); cur.setLength(0); }
            else cur.append(c);
        }
        if (cur.length() > 0) out.add(cur.toString().trim());
        return out;
    }
}
