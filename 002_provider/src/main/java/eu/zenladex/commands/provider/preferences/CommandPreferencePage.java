/*
 * Shows a preferences page for the command editor that binds three boolean settings and one
 * integer setting to the plugin's preference store. Their keys must match the ones
 * CommandsPreferenceInitializer writes defaults for. The search keywords are simply the page title
 * and the four field labels.
 */
package eu.zenladex.commands.provider.preferences;

import com.google.common.collect.ImmutableSet;

import eu.zenladex.commands.provider.zenlaDexCommandsEditPlugin;
import eu.zenladex.gui.preferences.SearchableFieldEditorPreferencePage;

import java.util.Set;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;

public class CommandPreferencePage extends SearchableFieldEditorPreferencePage {

	private static final String PAGE_TITLE = "Command Editor";
	private static final String SHOW_ADVANCED_LABEL = "Expand advanced settings";
	private static final String SHOW_LINKLABELS_LABEL = "Show link labels (i.e. number of values transpored by links)";
	private static final String SHOW_TOOLTIPS_LABEL = "Show tooltips in Flowchart Editors";
	private static final String MAX_CHARS_LABEL = "Maximum line length for tooltips in Flowchart Editors";

	public CommandPreferencePage() {
		super(PAGE_TITLE, FieldEditorPreferencePage.GRID, true);
		// Using the plugin's own store means the field editors read and write the same node that
		// the initializer fills with defaults.
		final IPreferenceStore preferenceStore = zenlaDexCommandsEditPlugin.getPlugin().getPreferenceStore();
		setPreferenceStore(preferenceStore);
	}

	@Override
	public Set<String> getSearchKeywords() {
		return ImmutableSet.of( PAGE_TITLE, SHOW_ADVANCED_LABEL, SHOW_LINKLABELS_LABEL, SHOW_TOOLTIPS_LABEL, MAX_CHARS_LABEL);
	}

	@Override
	protected void createFieldEditors() {
		addField(new BooleanFieldEditor("ElementEditor_ExpandAdvanced", SHOW_ADVANCED_LABEL,
				getFieldEditorParent()));
		addField(new BooleanFieldEditor("ShowLinkLabels", SHOW_LINKLABELS_LABEL, getFieldEditorParent() ) );
		addField(new BooleanFieldEditor("ShowTooltips", SHOW_TOOLTIPS_LABEL, getFieldEditorParent() ) );
		// The final argument caps the text at 3 characters, and setValidRange rejects values
		// outside 10 to 500. For example, 5 and 600 both fit in the text field but are flagged
		// invalid, while the default of 50 is accepted.
		final IntegerFieldEditor intEditor = new IntegerFieldEditor("TooltipsMaxChars", MAX_CHARS_LABEL, getFieldEditorParent(), 3);
		intEditor.setValidRange(10, 500);
		addField(intEditor);
	}

}
