/*
 * Filters a list viewer by substring match on each element's label, and stays installed on the
 * viewer only while its text is non-empty. setText adds or removes the filter when the text moves
 * between empty and non-empty, and refreshes the viewer every time.
 */
package eu.zenladex.commands.provider.elementEditor;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class StructuredViewerAutomaticFilter extends ViewerFilter {

	protected final StructuredViewer viewer;
	protected String text;

	public StructuredViewerAutomaticFilter(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	public String getText() {
		return text;
	}

	/**
	 * Null and "" count as empty. Going from null to "" adds or removes nothing but still
	 * refreshes the viewer.
	 */
	public void setText(String text) {
		boolean newState = Strings.isNullOrEmpty(text);
		boolean oldState = Strings.isNullOrEmpty(this.text);
		if (newState != oldState) {
			if (newState) {
				viewer.removeFilter(this);
			} else {
				viewer.addFilter(this);
			}
		}

		this.text = text;
		viewer.refresh();
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (Strings.isNullOrEmpty(text)) return true;

		// Assumes the viewer being filtered is a ListViewer with an ILabelProvider; any other
		// viewer fails the cast.
		ILabelProvider labelProvider =
				(ILabelProvider) ((ListViewer)viewer).getLabelProvider();
		String value = labelProvider.getText(element);
		if (Strings.isNullOrEmpty(value)) return true;

		// The match is case-sensitive: with text "ab", a label "tab" passes but "TAB" does not.
		// Elements with blank labels always pass.
		return value.contains(text);
	}

}
