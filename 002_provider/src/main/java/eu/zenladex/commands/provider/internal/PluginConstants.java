package eu.zenladex.commands.provider.internal;

/**
 * IMAGE_REGISTRY resolves to "eu.zenladex.commands.edit.imageregistry".
 */
public interface PluginConstants {


	/**
	 * The plug-in ID.
	 */
	public static final String PLUGIN_ID = "eu.zenladex.commands.edit"; //$NON-NLS-1$

	/**
	 * The name of the plug-in image registry.
	 */
	public static final String IMAGE_REGISTRY = PLUGIN_ID + ".imageregistry"; //$NON-NLS-1$



}
