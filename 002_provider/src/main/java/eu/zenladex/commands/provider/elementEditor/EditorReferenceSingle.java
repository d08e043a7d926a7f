/*
 * Edits a single reference through a read-only text that shows the current target and a button
 * that opens a selection wizard over the element's command container. When the wizard ends with
 * OK, the chosen element is set with a SetCommand on the editing domain's command stack and the
 * text is rewritten. The text has no data binding: it changes only through updateText, which build
 * calls once and the button listener calls after each set.
 */
package eu.zenladex.commands.provider.elementEditor;

import com.google.common.base.Strings;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandContainer;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.provider.elementEditor.wizard.ElementSelectionWizard;
import eu.zenladex.commands.util.CommandsUtils;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EditorReferenceSingle extends Editor<EReference> {

	/**
	 * Created in build; updateText writes to it, so updateText needs build to have run first.
	 */
	protected Text text;

	public EditorReferenceSingle(ResourceLocator resourceLocator, EObject elem, EReference feature) {
		super(resourceLocator, elem, feature);
	}

	@Override
	public Control build(FormToolkit toolkit, Composite parent, BindingManager bindings, ToolBar toolbar) {
		Composite container = new Composite(parent, SWT.NONE);
		toolkit.adapt(container);
		toolkit.paintBordersFor(container);
		GridLayout gl_container = new GridLayout(2, false);
		gl_container.marginBottom = -5;
		gl_container.marginTop = -5;
		gl_container.marginLeft = -5;
		container.setLayout(gl_container);

		text = createText(toolkit, container, bindings);
		updateText();

		createButton(toolkit, container, bindings);

		return container;
	}

	protected Text createText(FormToolkit toolkit, Composite parent, BindingManager bindings) {
		final Text text = toolkit.createText(parent, "", SWT.READ_ONLY);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		bindControlEnabled(bindings, text);
		return text;
	}

	protected void updateText() {
		Object value = elem.eGet(feature);
		if (value instanceof Iterable<?>) {
			// For a many-valued reference only the element returned by JavaUtils.getFirstOrNull is
			// shown; the cast below needs that result to be an EObject or null.
			value = JavaUtils.getFirstOrNull((Iterable<?>) value);
		}
		text.setText(CommandsUtils.commandToString((EObject) value));
	}

	protected Control createButton(FormToolkit toolkit, Composite parent, BindingManager bindings) {
		Button btn = toolkit.createButton(parent, createButtonLabel(), SWT.NONE);

		bindControlEnabled(bindings, btn);

		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		// The button has a fixed width and does not grab space, so the text in the first column
		// takes all the spare width.
		gridData.widthHint = BTN_WIDTH;
		btn.setLayoutData(gridData);

		btn.addSelectionListener(createButtonSelectionListener(bindings));

		return btn;
	}

	protected SelectionListener createButtonSelectionListener(final BindingManager bindings) {
		return new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// some checking
				if (ErrorReport.isEnabled()) {
					if (!(elem.eContainer() instanceof CommandContainer)) {
						ErrorReport.report(JavaUtils.getClassName(elem) + " is not in a command container " + JavaUtils.getClassName(elem.eContainer()));
					}
					if (!CommandsPackage.eINSTANCE.getCommand().isSuperTypeOf(feature.getEReferenceType())) {
						ErrorReport.report(feature.getEReferenceType().getName() + " is not in a command");
					}
				}

				// The wizard offers only elements of the reference's target type; the cast is
				// unchecked because the instance class is known only at run time.
				Class<Command> command = (Class<Command>) feature.getEReferenceType().getInstanceClass();
				CommandContainer cmdContainer = (CommandContainer) elem.eContainer();
				String name = CommandsUtils.commandToString(elem);

				// SWT.SINGLE asks for one item. The hint adds the element's name only when it has
				// one: a featureName() of "target" and a name of "Foo" give "Select the new target
				// for Foo".
				final ElementSelectionWizard<?> selection = new ElementSelectionWizard<>(SWT.SINGLE, cmdContainer, command, Collections.emptySet(), "Change " + featureName(), "Select the new " + featureName() + (!Strings.isNullOrEmpty(name) ? " for " + name : ""));
				final WizardDialog dialog = new WizardDialog(SwtUtils.getShell(), selection);
				final AtomicInteger returnCode = new AtomicInteger();
				// syncExec runs the dialog on the display thread and waits for it; the
				// AtomicInteger carries the return code out of the anonymous Runnable, whose
				// captured locals must be effectively final.
				SwtUtils.getDisplay().syncExec(new Runnable() {

					@Override
					public void run() {
						returnCode.set(dialog.open());
					}
				});
				// Any result other than OK, such as a cancel, leaves both the model and the text
				// unchanged.
				if (returnCode.get() != Window.OK) {
					return;
				}

				EditingDomain editingDomain = bindings.getEditingDomain();
				// A many-valued feature takes the whole selection and a single-valued one only its
				// first element, in one command on the stack so the change can be undone.
				editingDomain.getCommandStack().execute(SetCommand.create(editingDomain, elem, feature, feature.isMany() ? selection.getSelection() : JavaUtils.getFirstOrNull(selection.getSelection())));

				// Rewrites the text because it is not bound to the model.
				updateText();
			}
		};
	}

	protected String createButtonLabel() {
		return "Set";
	}
}
