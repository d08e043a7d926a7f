package eu.zenladex.gui.utils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Gives access to one image: its URI, its descriptor and the image itself.
 */
public interface ImageProvider {

	String getURI();

	Image getImage();

	ImageDescriptor getImageDescriptor();
}
