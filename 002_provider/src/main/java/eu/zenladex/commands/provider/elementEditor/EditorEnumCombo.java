package eu.zenladex.commands.provider.elementEditor;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import eu.zenladex.utils.ErrorReport;

import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.databinding.edit.EMFEditObservables;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * An editor for a EEnum (attribute)
 * 
 */
public class EditorEnumCombo extends Editor<EAttribute> {
	
	/**
	 * The enum type of the edited attribute. Its literals become the combo items in combo_input.
	 */
	private final EEnum type;
	
	/**
	 * Constructor
	 * 
	 * @param resourceLocator
	 *            the resource locator
	 * @param elem
	 *            the EObject to edit
	 * @param feature
	 *            the EAttribute of the object to edit
	 */
	public EditorEnumCombo(final ResourceLocator resourceLocator, final EObject elem, final EAttribute feature) {
		super(resourceLocator, elem, feature);
		
		if (ErrorReport.isEnabled() && !(feature.getEType() instanceof EEnum))
			ErrorReport.reportWithStack("Type mismatch (expected an enum): " + feature.getEType());
		
		// The check above only reports when reporting is enabled. This cast runs in every case.
		type = (EEnum) feature.getEType();
	}
	
	@Override
	public Control build(final FormToolkit toolkit, final Composite parent, final BindingManager bindings, final ToolBar toolbar) {
		return createCombo(toolkit, parent, bindings);
	}
	
	/**
	 * Creates an editor with a {@link CCombo}
	 * 
	 * @param toolkit
	 *            the FormToolkit
	 * @param parent
	 *            the parent control
	 * @param bindings
	 *            the binding context
	 * @return the editor
	 */
	protected Control createCombo(final FormToolkit toolkit, final Composite parent, final BindingManager bindings) {
		// create CCombo control
		final CCombo combo = new CCombo(parent, SWT.READ_ONLY | SWT.BORDER);
		toolkit.adapt(combo);
		toolkit.paintBordersFor(combo);
		bindControlEnabled(bindings, combo);
		
		// create viewer
		final ComboViewer comboViewer = new ComboViewer(combo);
		comboViewer.setContentProvider(combo_contentprovider());
		comboViewer.setLabelProvider(combo_labelprovider());
		// The input is set before combo_binding, so the attribute's current value already has a
		// matching item to select.
		comboViewer.setInput(combo_input());
		
		// bind viewer
		combo_binding(bindings, comboViewer);
		
		// The combo, not the viewer, is returned as the editor's control.
		return combo;
	}
	
	/**
	 * Internal (overridable) method to do the binding of the ComboViewer
	 * 
	 * @param bindings
	 *            the binding context
	 * @param comboViewer
	 *            the ComboViewer
	 */
	protected void combo_binding(final BindingManager bindings, final ComboViewer comboViewer) {
		// bind viewer
		bindings.bindValue(	ViewersObservables.observeSingleSelection(comboViewer),
							EMFEditObservables.observeValue(bindings.getEditingDomain(), elem, feature));
	}
	
	/**
	 * Generates the content provider for the ComboViewer
	 * 
	 * @return the content provider
	 */
	protected IStructuredContentProvider combo_contentprovider() {
		// This is a shared instance. It accepts the List built by combo_input as well as arrays.
		return ArrayContentProvider.getInstance();
	}
	
	/**
	 * Generates the label provider for the ComboViewer
	 * 
	 * @return the label provider
	 */
	protected IBaseLabelProvider combo_labelprovider() {
		// The default LabelProvider shows toString() of each item, which here is each literal's
		// instance.
		return new LabelProvider();
	}
	
	/**
	 * Generates the input for the ComboViewer (based on model values)
	 * 
	 * @return the input
	 */
	protected Object combo_input() {
		// Items are the literal instances, not the EEnumLiteral objects, so a selected item can be
		// written directly as the attribute value. The lazy transform is copied once, in
		// getELiterals order.
		return ImmutableList.copyOf(Iterables.transform(type.getELiterals(), new Function<EEnumLiteral, Object>() {
			@Override
			public Object apply(final EEnumLiteral input) {
				return input.getInstance();
			}
		}));
	}
	
}
