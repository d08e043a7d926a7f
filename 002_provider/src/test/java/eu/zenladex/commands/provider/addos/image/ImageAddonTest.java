package eu.zenladex.commands.provider.addos.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.commands.provider.internal.PluginConstants;
import eu.zenladex.commands.provider.util.EmfImageProvider;
import eu.zenladex.commands.provider.util.ImgCommands;
import eu.zenladex.utils.ApplicationContextUtil;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import workbench.standin.WorkbenchStandIn;

/** The add-on fills the application's image registry from the bundle's icons and disposes it with the context. */
class ImageAddonTest {

	@TempDir
	static Path workArea;

	@Test
	void everyImageComesFromTheRegistryUntilTheContextIsDisposed() throws Exception {
		WorkbenchStandIn host = WorkbenchStandIn.start(workArea, Display.getDefault(), CommandsEditImageRegistryAddon.class);
		ImageRegistry registry = ApplicationContextUtil.getContextObject(PluginConstants.IMAGE_REGISTRY, ImageRegistry.class);
		assertSame(host.getContext().get(PluginConstants.IMAGE_REGISTRY), registry);
		for (ImgCommands img : ImgCommands.values()) {
			// found in the bundle: not the missing-image descriptor, and the 16x16 icon rather than its red square
			assertNotSame(ImageDescriptor.getMissingImageDescriptor(), img.getImageDescriptor(), img.name());
			assertEquals(16, img.getImage().getBounds().width, img.name());
		}

		// objects that item providers return as images: a URL (the generic value icon), a ComposedImage of Images
		Image generic = new EmfImageProvider(ItemPropertyDescriptor.GENERIC_VALUE_IMAGE).getImage();
		Image composed = new EmfImageProvider(new ComposedImage(List.of(ImgCommands.ADD.getImage(), ImgCommands.ERROR_DECORATOR.getImage()))).getImage();
		assertEquals(16, composed.getBounds().width);
		assertTrue(generic != null && !generic.isDisposed());

		host.dispose();
		// disposed: emptied (its images go back to JFace's resource manager, which may keep them cached)
		assertNull(registry.get(ImgCommands.ADD.name()));
	}
}
