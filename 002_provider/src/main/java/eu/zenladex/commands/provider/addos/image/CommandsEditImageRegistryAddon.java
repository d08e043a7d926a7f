/*
 * Builds an image registry for the add-on's lifetime. On post-construct it creates the registry on
 * the given display, publishes it in the application context under the image-registry key, then
 * fills it with one descriptor per ImgCommands constant, loaded from that constant's path in the
 * plugin bundle. On pre-destroy, the registry injected under the same key is disposed.
 */
package eu.zenladex.commands.provider.addos.image;

import eu.zenladex.commands.provider.internal.PluginConstants;
import eu.zenladex.commands.provider.util.ImgCommands;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Named;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class CommandsEditImageRegistryAddon
{
	  /**
	   * Initializes the image registry by declaring all of the required
	   * graphics.
	   * 
	   * @param applicationContext
	   * @param display
	   *           The display used to create images.
	   */
	  @PostConstruct
	  void startAddon(final IEclipseContext applicationContext, final Display display) {
	    final ImageRegistry reg = new ImageRegistry(display);
	    applicationContext.set(PluginConstants.IMAGE_REGISTRY, reg);
	    initializeImageRegistry(reg);

	  }

	  private static void initializeImageRegistry(final ImageRegistry reg) {
	    Bundle bundle = Platform.getBundle(PluginConstants.PLUGIN_ID);
	    for (ImgCommands command : ImgCommands.values()) {
	      // Keys are the enum constant names, so lookups must use name(), not the image path.
	      reg.put(command.name(), createImageDescriptor(bundle, command.getPath()));
	    }
	  }

	  private static ImageDescriptor createImageDescriptor(final Bundle bundle,
	      final String path) {
	    return ImageDescriptor.createFromURL(bundle.getEntry(path));
	  }

	  @PreDestroy
	  void disposeAddon(
	      @Named(PluginConstants.IMAGE_REGISTRY) final ImageRegistry registry) {
	    // Disposal frees the images the registry created from its descriptors.
	    registry.dispose();
	  }
}
