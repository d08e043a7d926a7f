/*
 * Edits an integer EAttribute in a column viewer as decimal text.
 */
package eu.zenladex.commands.provider.util;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.jface.viewers.ColumnViewer;

public class IntegerEditingSupport extends GenericEditingSupport<Integer> {

	public IntegerEditingSupport(IEditingDomainProvider editingDomainProvider, ColumnViewer viewer, EAttribute attribute) {
		super(editingDomainProvider, viewer, attribute);
	}

	@Override
	protected String valueToString(Integer value) {
		return Integer.toString(value);
	}

	@Override
	protected Integer stringToValue(Object value) {
		// Goes through String.valueOf first: "42" gives 42, while "4x" throws
		// NumberFormatException, which GenericEditingSupport.setValue catches and shows in a
		// dialog.
		return Integer.valueOf(String.valueOf(value));
	}
}
