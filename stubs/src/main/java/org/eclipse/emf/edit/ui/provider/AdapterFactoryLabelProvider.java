/*
 * Small replacement for EMF Edit UI's AdapterFactoryLabelProvider (org.eclipse.emf.edit.ui), which no registry
 * serves: written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.edit.ui.provider;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * A label provider that takes an object's text and image from its {@link IItemLabelProvider} adapter in the
 * adapter factory; the image object is turned into an SWT image by the {@link ExtendedImageRegistry}. An object
 * without such an adapter shows its toString and no image.
 */
public class AdapterFactoryLabelProvider extends BaseLabelProvider implements ILabelProvider {

	protected AdapterFactory adapterFactory;

	public AdapterFactoryLabelProvider(final AdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
	}

	private IItemLabelProvider getItemLabelProvider(final Object object) {
		final Object adapter = adapterFactory.adapt(object, IItemLabelProvider.class);
		return adapter instanceof IItemLabelProvider ? (IItemLabelProvider) adapter : null;
	}

	@Override
	public String getText(final Object object) {
		final IItemLabelProvider labelProvider = getItemLabelProvider(object);
		if (labelProvider != null) {
			return labelProvider.getText(object);
		}
		return object == null ? "" : object.toString();
	}

	@Override
	public Image getImage(final Object object) {
		final IItemLabelProvider labelProvider = getItemLabelProvider(object);
		return labelProvider == null ? null : ExtendedImageRegistry.getInstance().getImage(labelProvider.getImage(object));
	}
}
