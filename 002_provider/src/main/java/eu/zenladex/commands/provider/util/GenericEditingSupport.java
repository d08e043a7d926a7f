/*
 * Lets a JFace column viewer edit one EAttribute of its EObject rows as text. getValue reads the
 * attribute and renders it through the subclass's valueToString. setValue parses the edit with
 * stringToValue and applies it as an EMF SetCommand on the editing domain's command stack, then
 * refreshes the viewer. canEdit allows editing only when KernelStatus says the row's outer command
 * is modifiable.
 */
package eu.zenladex.commands.provider.util;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.KernelStatus;
import eu.zenladex.commands.util.CommandsUtils;
import eu.zenladex.utils.ErrorReport;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

public abstract class GenericEditingSupport<T> extends EditingSupport {
	
	protected final IEditingDomainProvider editingDomainProvider;
	protected final EAttribute attribute;
	private CellEditor cellEditor;
	
	public GenericEditingSupport(IEditingDomainProvider editingDomainProvider, ColumnViewer viewer, EAttribute attribute) {
		super(viewer);
		this.editingDomainProvider = editingDomainProvider;
		this.attribute = attribute;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// One text editor, created on the first call and parented to the viewer's control, serves
		// every edit.
		if (cellEditor == null)
			cellEditor = new TextCellEditor((Composite) getViewer().getControl());
		return cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		if (element instanceof EObject) {
			Command cmd = CommandsUtils.getOuterCommand((EObject)element);
			return KernelStatus.isModifiable(cmd);
		}
		// Rows that are not EObjects are always editable here.
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object getValue(Object element) {
		// Precondition: the row is an EObject and the attribute's value is a T.
		return valueToString((T) ((EObject)element).eGet(attribute));
	}

	@Override
	protected void setValue(Object element, Object value) {
		try {
			EditingDomain editingDomain = editingDomainProvider.getEditingDomain();
			CommandStack commandStack = editingDomain.getCommandStack();
			// stringToValue runs inside the try, so a parse failure is caught below and no command
			// is created.
			commandStack.execute(SetCommand.create(editingDomain, element, attribute, stringToValue(value)));
			getViewer().refresh();
		} catch (Exception e) {
			// Any failure, whether from parsing or from executing the command, is reported and
			// shown in an error dialog instead of reaching the viewer.
			ErrorReport.report(e);
			MessageDialog.openError(getViewer().getControl().getShell(), "Errror", "Cannot apply the changes: "+ e.getMessage());
		}
	}

	/**
	 * Subclasses supply both conversions; stringToValue receives the cell editor's value as an
	 * Object.
	 */
	protected abstract String valueToString(T value);
	protected abstract T stringToValue(Object value);
	
}
