package eu.zenladex.gui.preferences;

import java.util.Set;

import org.eclipse.jface.preference.FieldEditorPreferencePage;

/**
 * A field editor preference page that names the words a preference search finds it by.
 */
public abstract class SearchableFieldEditorPreferencePage extends FieldEditorPreferencePage {

	/**
	 * @param title the page title
	 * @param style {@link FieldEditorPreferencePage#FLAT} or {@link FieldEditorPreferencePage#GRID}
	 * @param defaultAndApplyButtons whether the page shows the Restore Defaults and Apply buttons
	 */
	protected SearchableFieldEditorPreferencePage(final String title, final int style, final boolean defaultAndApplyButtons) {
		super(title, style);
		if (!defaultAndApplyButtons) {
			noDefaultAndApplyButton();
		}
	}

	/** The words a search finds this page by: its title and labels. */
	public abstract Set<String> getSearchKeywords();
}
