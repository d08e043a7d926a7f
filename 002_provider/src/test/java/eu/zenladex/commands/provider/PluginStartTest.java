/*
 * Starts the host runtime in a temporary work area and checks that the edit bundle is active, that
 * its activator published the plug-in object also used as resource locator, and that the plug-in's
 * preference store reads and saves the instance preference node named after the bundle.
 */
package eu.zenladex.commands.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

import workbench.standin.WorkbenchStandIn;

/** The edit plug-in starts as the Eclipse runtime starts it. */
class PluginStartTest {

	@TempDir
	static Path workArea;

	@Test
	void activatorSetsThePluginWhosePreferenceStoreIsUnderTheBundleName() throws Exception {
		WorkbenchStandIn host = WorkbenchStandIn.start(workArea, Display.getDefault());
		Bundle bundle = Platform.getBundle("eu.zenladex.commands.edit");
		// ACTIVE shows the runtime ran the bundle's activator itself; the test never starts the
		// bundle.
		assertEquals(Bundle.ACTIVE, bundle.getState());
		zenlaDexCommandsEditPlugin.Implementation plugin = zenlaDexCommandsEditPlugin.getPlugin();
		assertSame(bundle, plugin.getBundle());
		// the edit plug-in's resource locator is the started plug-in, reading the bundle's plugin.properties
		assertSame(plugin, zenlaDexCommandsEditPlugin.INSTANCE.getPluginResourceLocator());
		assertEquals("Command", zenlaDexCommandsEditPlugin.INSTANCE.getString("_UI_Command_type"));

		IPreferenceStore store = plugin.getPreferenceStore();
		// A value put straight into the instance node must show through the store, so the store is
		// backed by that node rather than a copy.
		InstanceScope.INSTANCE.getNode("eu.zenladex.commands.edit").putInt("TooltipsMaxChars", 77);
		assertEquals(77, store.getInt("TooltipsMaxChars"));
		// Saving writes both the store's own value and the node value into one prefs file under
		// the work area's instance location, checked by reading the file as text.
		store.setValue("ShowLinkLabels", false);
		((IPersistentPreferenceStore) store).save();
		String saved = Files.readString(workArea.resolve(
				"instance/.metadata/.plugins/org.eclipse.core.runtime/.settings/eu.zenladex.commands.edit.prefs"));
		assertTrue(saved.contains("ShowLinkLabels=false") && saved.contains("TooltipsMaxChars=77"), saved);
		host.dispose();
	}
}
