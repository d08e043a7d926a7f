/*
 * Enumerates the plugin's command-editor icons, each constant holding a path relative to the
 * plugin. getURI builds a platform:/plugin URI from that path. getImage and getImageDescriptor
 * look up the constant's name in an ImageRegistry fetched from the application context under
 * PluginConstants.IMAGE_REGISTRY, so they return null unless images were registered there under
 * these names.
 */
package eu.zenladex.commands.provider.util;

import eu.zenladex.commands.provider.internal.PluginConstants;
import eu.zenladex.gui.utils.ImageProvider;
import eu.zenladex.utils.ApplicationContextUtil;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.exceptions.ObjectNotFoundException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public enum ImgCommands implements ImageProvider {
	RESET("icons/elementEditor/reset.png"),
	
	ADD("icons/elementEditor/add.png"),
	EDIT("icons/elementEditor/edit.png"),
	MOVE_UP("icons/elementEditor/moveUp.png"),
	MOVE_DOWN("icons/elementEditor/moveDown.png"),
	REMOVE("icons/elementEditor/remove.png"),
	IMPORT("icons/elementEditor/import.png"),
	BROWSE("icons/elementEditor/folder.png"),
	DEBUG("icons/elementEditor/openTask.png"),
	LAUNCH("icons/elementEditor/launch.png"),
	VISUAL("icons/elementEditor/visualTask.png"),
	VISUAL_ERR("icons/elementEditor/visualError.png"),
	BINARY("icons/elementEditor/binaryTask.png"),
	BINARY_ERR("icons/elementEditor/binaryTaskError.png"),
	DELETE("icons/elementEditor/deleteObj.png"),
	
	ERROR_DECORATOR("icons/decorators/nxError16.png"),
	WARNING_DECORATOR("icons/decorators/nxWarning16.png"),

	ERROR("icons/full/obj16/nxError16.png")
	;
	

	/**
	 * Relative path; for example ADD gives
	 * "platform:/plugin/eu.zenladex.commands.edit/icons/elementEditor/add.png" from getURI.
	 */
	private String path;
	
	private ImgCommands(String path) {
		this.path = path;
	}
	
	/**
	 * Returns the path to the image.
	 * 
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	@Override
	public String getURI() {
		// Points at the image file inside the eu.zenladex.commands.edit plugin, using the
		// constant's relative path.
		return "platform:/plugin/eu.zenladex.commands.edit/"+ path;
	}

	@Override
	public Image getImage() {
		// Keyed by name(), not path, so the code filling the registry must use the constant names
		// such as "ADD".
		return getImageRegistry().get(name());
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return getImageRegistry().getDescriptor(name());
	}
	
	private static ImageRegistry getImageRegistry() {
		try {
			// The registry is fetched again on each call rather than kept in a field.
			return ApplicationContextUtil.getContextObject(PluginConstants.IMAGE_REGISTRY, ImageRegistry.class);
		} catch (ObjectNotFoundException e) {
			// A missing registry is reported and null is returned to the caller.
			ErrorReport.report(e);
			return null;
		}
	}

}
