/*
 * Serves the image and descriptor for one key object through EMF's shared ExtendedImageRegistry.
 * getURI has no URI to give: it reports the key through ErrorReport and returns null.
 */
package eu.zenladex.commands.provider.util;

import eu.zenladex.gui.utils.ImageProvider;
import eu.zenladex.utils.ErrorReport;

import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Image provider backed by the EMF extended image registry.
 */
public class EmfImageProvider implements ImageProvider {

	private static final ExtendedImageRegistry imageRegistry = ExtendedImageRegistry.getInstance();

	/**
	 * Any object the registry accepts as an image key, passed unchanged to both registry lookups.
	 */
	private final Object imgUrl;

	public EmfImageProvider(@NonNull Object imgUrl) {
		this.imgUrl = imgUrl;
	}

	@Override
	public String getURI() {
		ErrorReport.report("Not not implemented "+ imgUrl);
		return null;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return imageRegistry.getImageDescriptor(imgUrl);
	}

	@Override
	public Image getImage() {
		return imageRegistry.getImage(imgUrl);
	}
}
