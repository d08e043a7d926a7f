package eu.zenladex.commands.provider;

import com.opcoach.e4.preferences.ScopedPreferenceStore;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This is the central singleton for the ichromecmds edit plugin.
 */
public final class zenlaDexCommandsEditPlugin extends EMFPlugin {
	/**
	 * Keep track of the singleton.
	 */
	public static final zenlaDexCommandsEditPlugin INSTANCE = new zenlaDexCommandsEditPlugin();

	/**
	 * Keep track of the singleton.
	 */
	private static Implementation plugin;

	/**
	 * Create the instance.
	 */
	public zenlaDexCommandsEditPlugin() {
		// Empty array: there are no delegate locators to fall back on.
		super(new ResourceLocator[] {});
	}

	/**
	 * Returns the singleton instance of the Eclipse plugin.
	 * 
	 * @return the singleton instance.
	 */
	@Override
	public ResourceLocator getPluginResourceLocator() {
		// Null until the platform constructs Implementation.
		return plugin;
	}

	/**
	 * Returns the singleton instance of the Eclipse plugin.
	 * 
	 * @return the singleton instance.
	 */
	public static Implementation getPlugin() {
		return plugin;
	}

	/**
	 * The actual implementation of the Eclipse <b>Plugin</b>.
	 */
	public static class Implementation extends EclipsePlugin {
		
		private IPreferenceStore preferenceStore;
		
		/**
		 * Creates an instance.
		 */
		public Implementation() {
			// This constructor fills the static field read by getPlugin and
			// getPluginResourceLocator.
			super();

			// Remember the static instance.
			//
			plugin = this;
		}

		
		public IPreferenceStore getPreferenceStore() {
			// Created lazily on first call because the qualifier reads the bundle.
			if (preferenceStore == null){
				preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, getPreferenceQualifier());
			}
			return preferenceStore;
		}
		
		public String getPreferenceQualifier()
		{
			// The bundle's symbolic name scopes the stored preferences to this plugin.
			return this.getBundle().getSymbolicName();
		}
	}

}
