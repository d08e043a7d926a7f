package eu.zenladex.gui.providers;

import java.util.ServiceLoader;

/**
 * Providers are contributed by other plug-ins as Java services: a provider type's implementations are listed in
 * {@code META-INF/services/<provider type>} on the class path.
 */
public abstract class AbstractProvider {
	private AbstractProvider() {
	}

	/** The registered providers of the type. */
	public static <T> Iterable<T> getProviders(final Class<T> type) {
		return ServiceLoader.load(type);
	}
}
