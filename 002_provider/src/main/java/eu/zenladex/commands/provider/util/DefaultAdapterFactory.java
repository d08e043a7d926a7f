package eu.zenladex.commands.provider.util;

import eu.zenladex.commands.provider.CommandsItemProviderAdapterFactory;

import java.util.MissingResourceException;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;

/**
 * The shared default adapter factory: the commands item providers, then the item provider adapter factories
 * that plug-ins register in {@link ComposedAdapterFactory.Descriptor.Registry#INSTANCE} for their packages.
 */
public final class DefaultAdapterFactory {

	public static final AdapterFactory adapterFactory = createAdapterFactory();

	private DefaultAdapterFactory() {
	}

	private static AdapterFactory createAdapterFactory() {
		final ComposedAdapterFactory factory = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
		factory.addAdapterFactory(new CommandsItemProviderAdapterFactory());
		return factory;
	}

	/**
	 * The display name of the object's type: the "_UI_&lt;EClass&gt;_type" string of its item provider, else
	 * the EClass name.
	 */
	public static String getTypeName(final EObject obj) {
		final Object provider = adapterFactory.adapt(obj, IItemLabelProvider.class);
		if (provider instanceof ResourceLocator) {
			try {
				return ((ResourceLocator) provider).getString("_UI_" + obj.eClass().getName() + "_type");
			} catch (final MissingResourceException e) {
				// the provider's plug-in has no name for this type
			}
		}
		return obj.eClass().getName();
	}
}
