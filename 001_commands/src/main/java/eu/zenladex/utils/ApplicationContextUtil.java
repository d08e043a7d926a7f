package eu.zenladex.utils;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;

import eu.zenladex.utils.exceptions.ObjectNotFoundException;

/**
 * Looks objects up in the e4 application context: the active leaf of the OSGi service context
 * ({@link EclipseContextFactory#getServiceContext(BundleContext)}) of the system bundle, reached from this
 * class's bundle. The host creates the application context as an activated child of that service context.
 */
public final class ApplicationContextUtil {
	private ApplicationContextUtil() {
	}

	/** The application context: the active leaf of the service context. */
	private static IEclipseContext getApplicationContext() throws ObjectNotFoundException {
		Bundle bundle = FrameworkUtil.getBundle(ApplicationContextUtil.class);
		BundleContext bundleContext = bundle == null ? null : bundle.getBundleContext();
		if (bundleContext == null) {
			throw new ObjectNotFoundException("No running OSGi bundle for " + ApplicationContextUtil.class.getName());
		}
		BundleContext systemContext = bundleContext.getBundle(Constants.SYSTEM_BUNDLE_ID).getBundleContext();
		return EclipseContextFactory.getServiceContext(systemContext).getActiveLeaf();
	}

	/** The object set under key in the application context (or its parents). */
	public static <T> T getContextObject(String key, Class<T> type) throws ObjectNotFoundException {
		Object o = getApplicationContext().get(key);
		if (!type.isInstance(o)) {
			throw new ObjectNotFoundException("No " + type.getSimpleName() + " under \"" + key + "\" in the application context");
		}
		return type.cast(o);
	}
}
