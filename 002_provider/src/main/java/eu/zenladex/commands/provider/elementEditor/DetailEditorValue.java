/*
 * Shows one detail panel for the current EObject value of an observable by stacking one composite
 * per object in a StackLayout and raising the matching one. Setting the value calls doSetValue,
 * and updateVisiblePanel then picks the cached panel or builds a new one. A new panel is filled by
 * the IInnerElementEditorProvider that the adapter factory returns for the object. Panels are
 * cached by object identity in panels, and the null key holds an empty panel, so going back to an
 * earlier object reuses its widgets and bindings. After each switch the enclosing ScrolledForm,
 * when one was found, is relaid out and reflowed.
 */
package eu.zenladex.commands.provider.elementEditor;

import com.google.common.collect.Maps;

import eu.zenladex.commands.provider.IInnerElementEditorProvider;
import eu.zenladex.commands.provider.util.DefaultAdapterFactory;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.ErrorReport;

import java.util.Map;

import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

class DetailEditorValue extends AbstractObservableValue {
	private final FormToolkit toolkit;
	private final BindingManager bindings;
	private final Composite composite;
	private final StackLayout compositeStack;
	private EObject value = null;
	/**
	 * Keyed by identity, not equals, so two equal but distinct EObjects get separate panels; an
	 * identity map also accepts the null key used for the empty panel.
	 */
	private final Map<EObject, Composite> panels = Maps.newIdentityHashMap();
	private final ScrolledForm rootComposite; 

	DetailEditorValue(FormToolkit toolkit, Composite parent, BindingManager bindings) {
		super();
		this.toolkit = toolkit;
		this.bindings = bindings;
		this.composite = toolkit.createComposite(parent);
		this.composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.compositeStack = new StackLayout();
		this.composite.setLayout(this.compositeStack);

		Composite noneComposite = toolkit.createComposite(this.composite);
		// With this null entry a null value shows the empty panel and never goes through the
		// adapter factory.
		this.panels.put(null, noneComposite);
		this.compositeStack.topControl = noneComposite;
		parent.layout();

		// The enclosing scrolled form is relaid out on every switch because panels differ in size.
		// If none is found, only the stack is relaid out on a switch, and no scroll area is reflowed.
		this.rootComposite = (ScrolledForm)SwtUtils.getComposite(parent, ScrolledForm.class);
		if (ErrorReport.isEnabled() && this.rootComposite == null)
			ErrorReport.reportWithStack("Cannot find the composite responsible of the layout!");
	}

	@Override
	public Object getValueType() {
		// No value type is declared, so the observable is untyped.
		return null;
	}

	@Override
	protected Object doGetValue() {
		return this.value;
	}

	@Override
	protected void doSetValue(Object newValue) {
		// A non-null value that is not an EObject is reported and then treated as null, so a
		// String, for example, shows the empty panel.
		if (newValue instanceof EObject)
			this.value = (EObject)newValue;
		else {
			if (newValue != null) {
				ErrorReport.report("Unexpected value: "+newValue);
			}
			this.value = null;
		}
		updateVisiblePanel();
	}
	
	private void updateVisiblePanel() {
		// Get fitting panel, create it if necessary
		Composite panel = this.panels.get(this.value);
		if (panel == null) {
			// A panel is built once per object and stays in panels, so a later switch to the same
			// object only changes topControl.
			panel = this.toolkit.createComposite(this.composite);
			panel.setLayout(new GridLayout(1, false));
			this.panels.put(this.value, panel);
			
			IInnerElementEditorProvider elementEditor = (IInnerElementEditorProvider)DefaultAdapterFactory.adapterFactory.adapt(this.value, IInnerElementEditorProvider.class);
			if (elementEditor != null) {
				// Without a provider the panel stays empty but is still cached, so the error is
				// reported only the first time that object is shown.
				elementEditor.createSwtEditor(this.toolkit, panel, this.bindings, this.value);
			} else
				ErrorReport.report("No IInnerElementEditorProvider for "+this.value);
		}
		
		// Make the fitting panel, visible
		this.compositeStack.topControl = panel;
		if (this.rootComposite != null) {
			this.rootComposite.layout(true, true);
			this.rootComposite.reflow(true);
		} else
			this.composite.layout(true, true);
	}
}
