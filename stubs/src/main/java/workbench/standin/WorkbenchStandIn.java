package workbench.standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;

import org.apache.felix.atomos.Atomos;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.ConnectContent;
import org.osgi.framework.connect.ConnectFrameworkFactory;
import org.osgi.framework.connect.ConnectModule;
import org.osgi.framework.connect.ModuleConnector;
import org.osgi.framework.launch.Framework;

/**
 * Stands in for the e4 workbench host, a program this project does not include. It does only the part of the
 * host that the plug-ins rely on:
 * <ul>
 * <li>starts the OSGi framework (Equinox) in-process from the class path with Atomos ({@link AtomosHeaderFixes}
 * make every bundle of the set resolve) and starts all bundles, so bundle activators run, the extension registry
 * reads the plugin.xml files and preference scopes work; a jar's content is given a root entry, so that
 * {@code bundle.getEntry("/")} is found there as in Eclipse (EMF's plug-ins locate their icons from it);</li>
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
	/** The add-ons, held as the workbench model holds them (injection keeps only weak references). */
	private final List<Object> addons = new ArrayList<>();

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
		ModuleConnector atomos = Atomos.newAtomos(new AtomosHeaderFixes()).getModuleConnector();
		ModuleConnector connector = new ModuleConnector() {
			@Override
			public void initialize(File storage, Map<String, String> configuration) {
				atomos.initialize(storage, configuration);
			}

			@Override
			public Optional<ConnectModule> connect(String location) throws BundleException {
				return atomos.connect(location).map(module -> () -> new RootedContent(module.getContent()));
			}

			@Override
			public Optional<BundleActivator> newBundleActivator() {
				return atomos.newBundleActivator();
			}
		};
		Framework framework = ServiceLoader.load(ConnectFrameworkFactory.class).findFirst().get().newFramework(config, connector);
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
		WorkbenchStandIn standIn = new WorkbenchStandIn(framework, appContext);
		for (Class<?> addon : addons) {
			standIn.addons.add(ContextInjectionFactory.make(addon, appContext));
		}
		return standIn;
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

	/** A bundle's content with a root entry "" (a directory has one, a jar has none). */
	private static final class RootedContent implements ConnectContent {
		private final ConnectContent content;

		RootedContent(ConnectContent content) {
			this.content = content;
		}

		@Override
		public Optional<ConnectEntry> getEntry(String path) {
			Optional<ConnectEntry> entry = content.getEntry(path);
			return !path.isEmpty() || entry.isPresent() ? entry : Optional.of(new ConnectEntry() {
				@Override
				public String getName() {
					return "";
				}

				@Override
				public long getContentLength() {
					return 0;
				}

				@Override
				public long getLastModified() {
					return 0;
				}

				@Override
				public InputStream getInputStream() {
					return new ByteArrayInputStream(new byte[0]);
				}
			});
		}

		@Override
		public Optional<Map<String, String>> getHeaders() {
			return content.getHeaders();
		}

		@Override
		public Iterable<String> getEntries() throws IOException {
			return content.getEntries();
		}

		@Override
		public Optional<ClassLoader> getClassLoader() {
			return content.getClassLoader();
		}

		@Override
		public void open() throws IOException {
			content.open();
		}

		@Override
		public void close() throws IOException {
			content.close();
		}
	}
}
