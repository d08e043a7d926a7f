/*
 * Small replacement for EMF Edit UI's ExtendedImageRegistry (org.eclipse.emf.edit.ui), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.edit.ui.provider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Turns the image objects that item providers return (a URL, a URI or its string, an ImageDescriptor, an Image,
 * or a ComposedImage of those, drawn as its images layered in order) into SWT images. The images it creates
 * are kept for the life of the registry, one per key.
 */
public class ExtendedImageRegistry {

	private static final ExtendedImageRegistry INSTANCE = new ExtendedImageRegistry();

	private final Map<Object, Image> images = new HashMap<>();

	public static ExtendedImageRegistry getInstance() {
		return INSTANCE;
	}

	/** The image for the object, or null when it names no image. */
	public Image getImage(final Object object) {
		if (object == null || object instanceof Image) {
			return (Image) object;
		}
		Image image = images.get(object);
		if (image == null) {
			final ImageDescriptor descriptor = getImageDescriptor(object);
			if (descriptor == null) {
				return null;
			}
			image = descriptor.createImage(false);
			if (image != null) {
				images.put(object, image);
			}
		}
		return image;
	}

	/** The descriptor of the image for the object, or null when it names no image. */
	public ImageDescriptor getImageDescriptor(final Object object) {
		if (object == null || object instanceof ImageDescriptor) {
			return (ImageDescriptor) object;
		}
		if (object instanceof Image) {
			return ImageDescriptor.createFromImage((Image) object);
		}
		if (object instanceof URL) {
			return ImageDescriptor.createFromURL((URL) object);
		}
		if (object instanceof URI || object instanceof String) {
			try {
				return ImageDescriptor.createFromURL(new URL(object.toString()));
			} catch (final MalformedURLException e) {
				return null;
			}
		}
		if (object instanceof ComposedImage) {
			return new ComposedImageDescriptor((ComposedImage) object);
		}
		return null;
	}

	/** Draws the images of a ComposedImage at its draw points, in order, the first at the bottom. */
	private class ComposedImageDescriptor extends CompositeImageDescriptor {
		private final ComposedImage composedImage;
		private final List<ImageDescriptor> descriptors = new ArrayList<>();
		private List<ImageData> data;

		ComposedImageDescriptor(final ComposedImage composedImage) {
			this.composedImage = composedImage;
			for (final Object image : composedImage.getImages()) {
				final ImageDescriptor descriptor = getImageDescriptor(image);
				if (descriptor != null) {
					descriptors.add(descriptor);
				}
			}
		}

		private List<ImageData> getData() {
			if (data == null) {
				data = new ArrayList<>();
				for (final ImageDescriptor descriptor : descriptors) {
					final ImageData d = descriptor.getImageData(100);
					if (d != null) {
						data.add(d);
					}
				}
			}
			return data;
		}

		private List<ComposedImage.Size> getSizes() {
			final List<ComposedImage.Size> sizes = new ArrayList<>();
			for (final ImageData d : getData()) {
				final ComposedImage.Size size = new ComposedImage.Size();
				size.width = d.width;
				size.height = d.height;
				sizes.add(size);
			}
			return sizes;
		}

		@Override
		protected Point getSize() {
			final ComposedImage.Size size = composedImage.getSize(getSizes());
			return new Point(Math.max(1, size.width), Math.max(1, size.height));
		}

		@Override
		protected void drawCompositeImage(final int width, final int height) {
			final ComposedImage.Size size = new ComposedImage.Size();
			size.width = width;
			size.height = height;
			final List<ComposedImage.Point> points = composedImage.getDrawPoints(size);
			for (int i = 0; i < descriptors.size() && i < points.size(); i++) {
				final ComposedImage.Point p = points.get(i);
				drawImage(createCachedImageDataProvider(descriptors.get(i)), p.x, p.y);
			}
		}

		@Override
		public boolean equals(final Object o) {
			return o instanceof ComposedImageDescriptor && ((ComposedImageDescriptor) o).composedImage.equals(composedImage);
		}

		@Override
		public int hashCode() {
			return composedImage.hashCode();
		}
	}
}
