package eu.zenladex.commands.util;

/**
 * Defines common constants.
 */
public final class PluginConstants {
	/**
	 * Holds constants only, so no instances are created.
	 */
	private PluginConstants() {}
	
	/**
	 * The plug-in ID.
	 */
	public final static String PLUGIN_ID = "eu.zenladex.commands";
}
