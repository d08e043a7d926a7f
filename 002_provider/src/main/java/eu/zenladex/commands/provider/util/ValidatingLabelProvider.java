package eu.zenladex.commands.provider.util;

import eu.zenladex.gui.utils.model.ForwardingCellLabelProvider;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ITableLabelProvider;

/** Forwarding cell label provider displaying the error and warning messages
 * of an element's validation as tool tip
 */
public class ValidatingLabelProvider extends ForwardingCellLabelProvider {

	public ValidatingLabelProvider(ITableLabelProvider provider) {
		super(provider);
	}

	/** Returns the validation message for errors and warnings, otherwise the standard tool tip. */
	@Override
	public String getToolTipText(final Object element) {
		if (element instanceof EObject) {
			// Validation runs again on every tool tip request.
			final Diagnostic diagnostic = CommandsEditUtils.validate((EObject) element);
			// OK, info and cancel severities all fall through to the standard tool tip.
			if (diagnostic.getSeverity() == Diagnostic.WARNING || diagnostic.getSeverity() == Diagnostic.ERROR) {
				return DiagnosticUtils.getErrorMessage(diagnostic);
			}
		}
		return super.getToolTipText(element); // Returns the standard behavior if the diagnostic is ok
	}
}
