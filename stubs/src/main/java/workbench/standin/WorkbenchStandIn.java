package workbench.standin;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Stands in for the e4 workbench host, a program this project does not include. It does only the part of the
 * host that the plug-ins rely on:
 * <ul>
 * <li>starts the OSGi framework (Equinox) in-process from the class path with Atomos ({@link AtomosHeaderFixes}
 * make every bundle of the set resolve) and starts all bundles, so bundle activators run, the extension registry
 * reads the plugin.xml files and preference scopes work;</li>
 * <li>creates the application context as an activated child of the OSGi service context of the system bundle,
 * with the {@link Display} set in it;</li>
 * <li>makes the given add-on classes with {@link ContextInjectionFactory} (their @PostConstruct methods run).</li>
 * </ul>
 * {@link #dispose()} disposes the application context (the add-ons' @PreDestroy methods run) and stops the
 * framework.
 */
public final class WorkbenchStandIn {

	private final Framework framework;
	private final IEclipseContext appContext;

	private WorkbenchStandIn(Framework framework, IEclipseContext appContext) {
		this.framework = framework;
		this.appContext = appContext;
	}

	/**
	 * Starts the runtime and the application context.
	 *
	 * @param workArea the framework's storage goes to {@code workArea/configuration}, the instance scope (the
	 *                 workspace, where instance preferences are saved) to {@code workArea/instance}
	 * @param display  the display set in the application context
	 * @param addons   add-on classes made in the application context, in this order
	 */
	public static WorkbenchStandIn start(Path workArea, Display display, Class<?>... addons) throws BundleException {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, workArea.resolve("configuration").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put("osgi.instance.area", workArea.resolve("instance").toUri().toString());
		Framework framework = Atomos.newAtomos(new AtomosHeaderFixes()).newFramework(config);
		framework.start();
		for (Bundle bundle : framework.getBundleContext().getBundles()) {
			if (bundle.getHeaders("").get(Constants.FRAGMENT_HOST) == null) {
				bundle.start();
			}
		}
		IEclipseContext appContext = EclipseContextFactory.getServiceContext(framework.getBundleContext())
				.createChild("application context");
		appContext.set(Display.class, display);
		appContext.activate();
		for (Class<?> addon : addons) {
			ContextInjectionFactory.make(addon, appContext);
		}
		return new WorkbenchStandIn(framework, appContext);
	}

	/** The application context. */
	public IEclipseContext getContext() {
		return appContext;
	}

	/** The running framework; its bundle context is the system bundle's. */
	public Framework getFramework() {
		return framework;
	}

	/** Disposes the application context, then stops the framework and waits for it to stop. */
	public void dispose() throws BundleException, InterruptedException {
		appContext.dispose();
		framework.stop();
		framework.waitForStop(10000);
	}
}
