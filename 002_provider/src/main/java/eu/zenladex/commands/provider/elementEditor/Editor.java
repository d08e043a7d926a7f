/*
 * Base for widgets that edit one structural feature of one EObject, with labels looked up through
 * a resource locator. Subclasses create their controls in build and call bindControlEnabled, so
 * that each control's enabled state follows getControlEnabled. getControlEnabled computes
 * calculateControlEnabled on its first call and caches the result. hasDefalutValue tells callers
 * whether the feature still holds empty or default content.
 */
package eu.zenladex.commands.provider.elementEditor;

import com.google.common.collect.Iterables;

import eu.zenladex.utils.Debug;
import eu.zenladex.utils.ErrorReport;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

/** An {@link Editor} should be associated with one specific {@link EStructuralFeature}.
 */
public abstract class Editor<F extends EStructuralFeature> {
	protected static final int BTN_WIDTH = 60;
	protected static final int MINIMUM_WIDTH = 125;

	protected final F feature;
	protected final EObject elem;
	protected final ResourceLocator resourceLocator;

	/**
	 * A separate flag lets a null result be cached too, so calculateControlEnabled runs only once
	 * per editor.
	 */
	private boolean controlEnabledCalculated = false;
	private IObservableValue controlEnabled;

	public Editor(final ResourceLocator resourceLocator, final EObject elem, final F feature) {
		super();
		this.elem = elem;
		this.feature = feature;
		this.resourceLocator = resourceLocator;
		// Checked only when reporting is on: the feature's containing class must be the element's
		// class or one of its supertypes. A mismatch is reported with a stack, but the editor is
		// still built.
		if (ErrorReport.isEnabled() && !feature.getEContainingClass().isSuperTypeOf(elem.eClass()))
			ErrorReport.reportWithStack("The feature ("+feature.getEContainingClass().getName()+"."+feature.getName()+") does not belong to the object ("+elem.eClass().getName()+")");
	}

	protected String featureName() {
		// Builds the label key from the class and feature names: class Motor with feature speed
		// gives _UI_Motor_speed_feature.
		return this.resourceLocator.getString("_UI_" + this.feature.getEContainingClass().getName() + "_" + this.feature.getName() + "_feature");
	}

	/** Create the editor.
	 * @param toolkit The new controls should be using this toolkit.
	 * @param parent The new controls should use this composite as their parent.
	 * @param bindings All the databinding should be using this context. */
	public abstract Control build(FormToolkit toolkit, Composite parent, BindingManager bindings, ToolBar toolbar);

	protected void bindControlEnabled(final BindingManager bindings, final Control c) {
		final IObservableValue enabled = getControlEnabled(bindings);
		// A null observable leaves the control's enabled state unbound.
		if (enabled != null) {
			bindings.bindValue(SWTObservables.observeEnabled(c), enabled);
		}
	}

	/**
	 * Overridable; by default editing is enabled exactly when the binding manager's modifiable
	 * observable says so.
	 */
	protected IObservableValue calculateControlEnabled(final BindingManager bindings) {
		return bindings.getModifiable();
	}

	public IObservableValue getControlEnabled(final BindingManager bindings) {
		// The bindings passed on the first call decide the cached result; later calls ignore their
		// argument.
		if (!this.controlEnabledCalculated) {
			this.controlEnabled = calculateControlEnabled(bindings);
			this.controlEnabledCalculated = true;
		}
		return this.controlEnabled;
	}

	public boolean hasDefalutValue() {
		// A many-valued feature counts as default when its list is empty.
		if (this.feature.isMany()) {
			return Iterables.isEmpty((Iterable<?>) this.elem.eGet(this.feature));
		}

		if (this.feature instanceof EAttribute) {
			final Object val = this.elem.eGet(this.feature);
			// A single attribute counts as default when it is null or equals the attribute's
			// default: with default 0, value 0 gives true and value 3 gives false.
			if ((val != null) && (!(val.equals(((EAttribute) this.feature).getDefaultValue())))) {
				return false;
			}
			return true;
		} else {
			// A single-valued reference is never treated as default.
			Debug.trace("Not an attribute: " + this.feature);
			return false;
		}
	}

	/**
	 * EditorDoubleArray returns true here, and its build expects a non-null toolbar.
	 */
	public boolean isToolbarRequired() {
		return false;
	}
}
