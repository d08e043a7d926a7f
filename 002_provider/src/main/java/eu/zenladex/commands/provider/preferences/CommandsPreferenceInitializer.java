package eu.zenladex.commands.provider.preferences;

import eu.zenladex.commands.provider.zenlaDexCommandsEditPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;

/**
 * Default preferences initializer.
 */
public class CommandsPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		// Values in the default scope are what the store falls back to when no user value is
		// saved, which is also what the page's restore-defaults loads.
		final IScopeContext scope = DefaultScope.INSTANCE;
		final IEclipsePreferences defaults = scope.getNode(zenlaDexCommandsEditPlugin.getPlugin().getPreferenceQualifier());

		defaults.putBoolean("ElementEditor_ExpandAdvanced", false);
		defaults.putBoolean("ShowTooltips", true);
		// The value 50 sits inside the page's valid range of 10 to 500.
		defaults.putInt("TooltipsMaxChars", 50);
		defaults.putBoolean("ShowLinkLabels", true);
	}

}
