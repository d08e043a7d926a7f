package eu.zenladex.commands.provider.elementEditor;

import com.google.common.collect.Lists;

import eu.zenladex.commands.CommandContainer;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.utils.ErrorReport;

import java.util.List;

import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.core.databinding.observable.list.ComputedList;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.property.INativePropertyListener;
import org.eclipse.core.databinding.property.ISimplePropertyListener;
import org.eclipse.core.databinding.property.value.DelegatingValueProperty;
import org.eclipse.core.databinding.property.value.IValueProperty;
import org.eclipse.core.databinding.property.value.SimpleValueProperty;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.databinding.EMFProperties;
import org.eclipse.emf.databinding.edit.EMFEditObservables;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.jface.databinding.viewers.ViewerSupport;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This editor supports editing a single element. It <b>cannot</b> create elements, but it allows to choose among existing elements.<br>
 * Typically used for non-embedded elements but NOT limited to this case.
 * 
 */
public class EditorReferenceCombo extends Editor<EReference> {
	
	/**
	 * This text is shown for the None entry.
	 */
	protected static final String NONE_LABEL = "None";
	/**
	 * This is a sentinel that stands for a null reference in the combo, since null cannot be an
	 * item. It is always compared by identity.
	 */
	protected static final Object NONE_OBJECT = new Object();
	
	/**
	 * Constructor
	 * 
	 * @param resourceLocator
	 *            the resource locator
	 * @param elem
	 *            the EObject to edit
	 * @param feature
	 *            the EReference of the object to edit
	 */
	public EditorReferenceCombo(final ResourceLocator resourceLocator, final EObject elem, final EReference feature) {
		super(resourceLocator, elem, feature);
		
		// Only a single reference fits one combo selection. A many-valued feature is reported, but
		// construction continues.
		if (ErrorReport.isEnabled() && feature.isMany())
			ErrorReport.reportWithStack("Type mismatch: expected a single reference");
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
		bindControlEnabled(bindings, combo);
		
		// create viewer
		final ComboViewer comboViewer = new ComboViewer(combo);
		// The filter also sees NONE_OBJECT, so it must let that object through.
		comboViewer.addFilter(combo_filter());
		// ViewerSupport.bind sets both the content and the label providers from the observable
		// list and the label property.
		ViewerSupport.bind(	comboViewer, 
							combo_input(bindings),
							combo_label());
		
		// bind viewer
		combo_binding(bindings, comboViewer);
		
		return combo;
	}
	
	/**
	 * Generates an {@link IObservableList} as input of the combo
	 * 
	 * @param bindings
	 *            the binding context
	 * @return the {@link IObservableList}
	 */
	protected IObservableList combo_input(final BindingManager bindings) {
		final IObservableList baseList = combo_inputModel(bindings);
		return new ComputedList() {
			@Override
			protected List<Object> calculate() {
				final int baseSize = baseList.size();
				final List<Object> ret = Lists.newArrayListWithExpectedSize(baseSize + 1);
				// None is always the first entry, followed by the candidate elements in list
				// order.
				ret.add(NONE_OBJECT);
				ret.addAll(baseList);
				return ret;
			}
			
			@Override
			public synchronized void dispose() {
				super.dispose();
				// The base list is created by combo_inputModel for this list alone, so it is
				// disposed along with it.
				baseList.dispose();
			}
		};
	}
	
	/**
	 * Generates an {@link IObservableList} as model of the input of the combo
	 * 
	 * @param bindings
	 *            the binding context
	 * @return the {@link IObservableList}
	 */
	protected IObservableList combo_inputModel(final BindingManager bindings) {
		// Candidates are the commands of the container that holds elem, so elem must be inside a
		// CommandContainer.
		if (ErrorReport.isEnabled() && !(elem.eContainer() instanceof CommandContainer))
			ErrorReport.reportWithStack("Element not contained in a command container");
		
		return EMFEditObservables.observeList(bindings.getEditingDomain(), elem.eContainer(), CommandsPackage.Literals.COMMAND_CONTAINER__COMMANDS);
	}
	
	/**
	 * Filter for the combo (only instances of the required class are included)
	 * 
	 * @return the created filter
	 */
	protected ViewerFilter combo_filter() {
		return new ViewerFilter() {
			// The instance class of the reference type decides which commands are offered.
			final Class<?> type = feature.getEType().getInstanceClass();
			
			@Override
			public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
				// None always passes. Any other element must be an instance of the reference type.
				if (element != NONE_OBJECT)
					if (!type.isInstance(element))
						return false;
				
				return true;
			}
		};
	}
	
	/** A special value property for the "None" label of the combo */
	private static final IValueProperty noneValueProperty = new SimpleValueProperty() {
		@Override
		public Object getValueType() {
			return null;
		}
		
		@Override
		protected void doSetValue(final Object source, final Object value) {
			ErrorReport.report("Not supported");
		}
		
		@Override
		protected Object doGetValue(final Object source) {
			return NONE_LABEL;
		}
		
		@Override
		public INativePropertyListener adaptListener(final ISimplePropertyListener listener) {
			return null;
		};
	};
	
	/**
	 * Generates the {@link IValueProperty} to get the label of an element for the combo
	 * 
	 * @return the {@link IValueProperty}
	 */
	protected IValueProperty combo_label() {
		final IValueProperty modelProperty = combo_labelModel();
		return new DelegatingValueProperty() {
			@Override
			protected IValueProperty doGetDelegate(final Object source) {
				// NONE_OBJECT has no ID attribute, so it gets the fixed "None" label. Every other
				// element uses the model label.
				if (source == NONE_OBJECT)
					return noneValueProperty;
				else
					return modelProperty;
			}
		};
	}
	
	/**
	 * Returns the {@link IValueProperty} to get the label of an element for the combo
	 * 
	 * @return the {@link IValueProperty}
	 */
	protected IValueProperty combo_labelModel() {
		// Labels are the ID attribute of each referrable element.
		return EMFProperties.value(CommandsPackage.Literals.REFERRABLE__ID);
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
		final UpdateValueStrategy swtToEmf = new UpdateValueStrategy();
		swtToEmf.setConverter(new Converter(Object.class, Object.class) {
			public Object convert(final Object fromObject) {
				// Choosing None writes null into the reference.
				if (fromObject == NONE_OBJECT)
					return null;
				else
					return fromObject;
			}
		});
		
		final UpdateValueStrategy emfToSwt = new UpdateValueStrategy();
		emfToSwt.setConverter(new Converter(Object.class, Object.class) {
			public Object convert(final Object fromObject) {
				// A null reference selects the None entry, so the combo never has an empty
				// selection.
				if (fromObject == null)
					return NONE_OBJECT;
				else
					return fromObject;
			}
		});
		
		bindings.bindValue(	ViewersObservables.observeSingleSelection(comboViewer),
							EMFEditObservables.observeValue(bindings.getEditingDomain(), elem, feature),
							swtToEmf, emfToSwt);
	}
	
	@Override
	public boolean hasDefalutValue() {
		// The editor holds its default value exactly when the reference is not set on elem.
		return !this.elem.eIsSet(this.feature);
	}
	
}
