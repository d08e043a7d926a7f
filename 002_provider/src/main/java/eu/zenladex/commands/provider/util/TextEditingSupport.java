package eu.zenladex.commands.provider.util;

import com.google.common.base.Strings;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.jface.viewers.ColumnViewer;

/**
 * Editing support for text attributes.
 * A null edited value is converted to the empty string.
 */
public class TextEditingSupport extends GenericEditingSupport<String> {

	public TextEditingSupport(IEditingDomainProvider editingDomainProvider, ColumnViewer viewer, EAttribute attribute) {
		super(editingDomainProvider, viewer, attribute);
	}

	/** Returns the text, an empty string for an unset one (a text cell editor takes no null) */
	@Override
	protected String valueToString(String value) {
		return Strings.nullToEmpty(value);
	}

	/** Automatically converts a null value to an empty string */
	@Override
	protected String stringToValue(Object value) {
		// A non-String value throws ClassCastException; null becomes the empty string, so this
		// conversion never yields null.
		return Strings.nullToEmpty((String) value);
	}
}
