/*
 * Edits a boolean attribute with a single checkbox whose text is the feature's label. Its enabled
 * state is bound through the base class, and its selection is bound to the attribute through the
 * editing domain. Subclasses can change the tooltip or the value binding by overriding the
 * protected hooks.
 */
package eu.zenladex.commands.provider.elementEditor;

import eu.zenladex.utils.ErrorReport;

import org.eclipse.core.databinding.Binding;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.databinding.edit.EMFEditObservables;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EditorBoolean extends Editor<EAttribute> {
	public EditorBoolean(final ResourceLocator resourceLocator, final EObject elem, final EAttribute feature) {
		super(resourceLocator, elem, feature);

		// Check the feature type
		if (ErrorReport.isEnabled()) {
			// Checked only when reporting is on; the wrapper and the primitive boolean type are
			// both accepted. Any other type is reported, but the editor is still built.
			final Class<?> type = feature.getEType().getInstanceClass();
			if ((type != Boolean.class) && (type != boolean.class))
				ErrorReport.reportWithStack("Type mismatch (expected a boolean): " + type);
		}
	}

	@Override
	public Control build(final FormToolkit toolkit, final Composite parent, final BindingManager bindings, ToolBar toolbar) {
		return createCheckbox(toolkit, parent, bindings);
	}

	/** Hook for a separate label; none by default, the checkbox shows {@link #featureName()} itself. */
	protected Control createLabel(Composite parent) {
		return null;
	}

	protected Button createCheckbox(final FormToolkit toolkit, final Composite parent, final BindingManager bindings) {
		final Button btn = toolkit.createButton(parent, null, SWT.CHECK);
		// Redraw is off while the text changes, so the button repaints once when redraw is turned
		// back on.
		btn.setRedraw(false);
		btn.setText(featureName());
		btn.setRedraw(true);
		// The default tooltip is null, which leaves the button without one.
		btn.setToolTipText(tooltip());

		bindControlEnabled(bindings, btn);
		checkbox_binding(bindings, btn);
		return btn;
	}

	protected String tooltip() {
		return null;
	}

	protected Binding checkbox_binding(final BindingManager bindings, final Button btn) {
		// EMFEditObservables writes through the editing domain, so each click becomes a command on
		// its command stack rather than a direct eSet.
		return bindings.bindValue(SWTObservables.observeSelection(btn), EMFEditObservables.observeValue(bindings.getEditingDomain(), this.elem, this.feature));
	}
}
