/*
 * Opens a JFace wizard dialog that creates or edits an EMF element, running the whole dialog
 * inside one RecordingCommand on the editing domain's command stack so that every change made
 * through the page is recorded as a single undoable command. Each static entry point builds the
 * wizard, opens the dialog from doExecute and reports whether the user pressed OK. Cancelling
 * aborts the transaction that this command opened, so its recorded changes are not committed. The
 * wizard supplies one page through createWizardPage, which subclasses override to use another page
 * type.
 */
package eu.zenladex.commands.provider.elementEditor.wizard;

import eu.zenladex.commands.KernelCommand;
import eu.zenladex.commands.KernelStatus;
import eu.zenladex.commands.provider.util.DefaultAdapterFactory;
import eu.zenladex.commands.util.CommandsUtils;
import eu.zenladex.gui.dialogs.Wizards;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.InternalTransactionalEditingDomain;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class WizardEditor<T extends EObject> extends Wizard {

	private final TransactionalEditingDomain editingDomain;

	private final T element;
	private final boolean creation;

	/**
	 * @param shell
	 *            parent shell
	 * @param collection
	 *            the collection the new element is added to
	 * @return the newly created element, or null if the wizard was cancelled
	 */
	public static <T extends EObject> @Nullable T create( final Shell shell, final TransactionalEditingDomain ed,
			final T elem, final Collection<? super T> collection ) {
		// The status is set before the command runs, so this change lies outside the recorded
		// transaction.
		if (elem instanceof KernelCommand)
			((KernelCommand) elem).setStatus(KernelStatus.DESIGN);

		// The anonymous command cannot assign a local variable, so the OK result travels out
		// through this holder. It starts false, so anything short of an OK close yields null.
		final AtomicBoolean ret = new AtomicBoolean(false);
		ed.getCommandStack().execute(new RecordingCommand(ed, "Create a " + DefaultAdapterFactory.getTypeName(elem)) {
			@Override
			protected void doExecute() {
				// The element is added inside the command, so a cancel that aborts the transaction
				// also discards the addition.
				collection.add(elem);

				final WizardEditor<T> wizardEditor = new WizardEditor<>(true, ed, elem);
				final WizardDialog dialog = new WizardDialog(shell, wizardEditor);
				Wizards.setPageSizeToWide(dialog);
				// open() blocks until the dialog closes. OK means Finish was pressed; cancelling
				// has by then aborted the transaction through performCancel.
				ret.set(dialog.open() == Window.OK);
			}
		});
		if (ret.get())
			return elem;
		else
			return null;
	}

	public static <T extends EObject> boolean edit( final Shell shell, final TransactionalEditingDomain ed,
			final T elem ) {
		final AtomicBoolean ret = new AtomicBoolean(false);
		ed.getCommandStack().execute(new RecordingCommand(ed, "Edit " + CommandsUtils.commandToString(elem)) {
			@Override
			protected void doExecute() {
				final WizardEditor<T> wizardEditor = new WizardEditor<>(false, ed, elem);
				final WizardDialog dialog = new WizardDialog(shell, wizardEditor);
				Wizards.setPageSizeToWide(dialog);
				ret.set(dialog.open() == Window.OK);
			}
		});
		return ret.get();
	}

	/**
	 * Edits the element with a page that uses pedantic validation.
	 */
	public static <T extends EObject> boolean editWithPedanticValidation( final Shell shell,
			final TransactionalEditingDomain ed, final T elem ) {
		final AtomicBoolean ret = new AtomicBoolean(false);
		ed.getCommandStack().execute(new RecordingCommand(ed, "Edit " + CommandsUtils.commandToString(elem)) {
			@Override
			protected void doExecute() {
				// An anonymous subclass is the only way to swap the page type, because the
				// constructor is private.
				final WizardEditor<T> wizardEditor = new WizardEditor<T>(false, ed, elem) {

					@Override
					protected WizardEditorPage<T> createWizardPage( final boolean creation,
							final TransactionalEditingDomain editingDomain, final T element ) {
						return new WizardEditorPage.WithPedanticValidation<>(creation, editingDomain, element);
					}
				};
				final WizardDialog dialog = new WizardDialog(shell, wizardEditor);
				Wizards.setPageSizeToWide(dialog);
				ret.set(dialog.open() == Window.OK);
			}
		});
		return ret.get();
	}

	/**
	 * The window title says Edit in both modes; only the page title set by WizardEditorPage
	 * distinguishes creation.
	 */
	private WizardEditor( final boolean creation, final TransactionalEditingDomain editingDomain, final T element ) {
		setWindowTitle("Edit " + DefaultAdapterFactory.getTypeName(element));

		this.editingDomain = editingDomain;
		this.element = element;
		this.creation = creation;
	}

	@Override
	public void addPages() {
		// JFace calls this when the dialog builds its pages, which passes the creation flag on to
		// the page.
		addPage(createWizardPage(this.creation, this.editingDomain, this.element));
	}

	/**
	 * Creates the page shown by this wizard; subclasses may supply another page type.
	 */
	protected WizardEditorPage<T> createWizardPage( final boolean creation,
			final TransactionalEditingDomain editingDomain, final T element ) {
		return new WizardEditorPage<>(creation, editingDomain, element);
	}

	public EObject getElement() {
		return this.element;
	}

	@Override
	public boolean performCancel() {
		// The dialog runs inside doExecute, so the active transaction is the one the
		// RecordingCommand opened. Returning true lets the dialog close.
		if (this.editingDomain != null) {
			((InternalTransactionalEditingDomain) this.editingDomain).getActiveTransaction().abort(Status.CANCEL_STATUS);
		}
		return true;
	}

	/**
	 * Returning true closes the dialog with OK, and the transaction commits once doExecute
	 * returns.
	 */
	@Override
	public boolean performFinish() {
		// If not canceled, nothing to do!
		return true;
	}

}
