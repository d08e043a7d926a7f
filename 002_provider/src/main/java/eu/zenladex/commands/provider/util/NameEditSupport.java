/*
 * Edits the name of NamedElement rows in a column viewer. setValue replaces the inherited
 * SetCommand route with a RenameCommand run on the editing domain's command stack, then refreshes
 * the viewer. Rows of any other type are reported with a stack trace and left unchanged.
 */
package eu.zenladex.commands.provider.util;

import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.NamedElement;
import eu.zenladex.utils.ErrorReport;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewer;

public class NameEditSupport extends TextEditingSupport {

	public NameEditSupport(IEditingDomainProvider editingDomainProvider, ColumnViewer viewer) {
		// The edited attribute is always the NamedElement name feature.
		super(editingDomainProvider, viewer, CommandsPackage.Literals.NAMED_ELEMENT__NAME);
	}

	@Override
	protected void setValue(Object element, Object value) {
		// TODO can we factorize in GenericEditingSupport ?
		if (! (element instanceof NamedElement)) {
			ErrorReport.reportWithStack("Editing not a Named Element");
			return;
		}
		String newValue = stringToValue(value);
		try {
			EditingDomain editingDomain = editingDomainProvider.getEditingDomain();
			CommandStack commandStack = editingDomain.getCommandStack();
			commandStack.execute(new RenameCommand(editingDomain, (NamedElement) element, newValue));
			getViewer().refresh();
		} catch (Exception e) {
			// Failures are shown in a dialog but, unlike GenericEditingSupport.setValue, not
			// passed to ErrorReport.
			MessageDialog.openError(getViewer().getControl().getShell(), "Errror", "Cannot apply the changes: "+ e.getMessage());
		}
	}
	
}
