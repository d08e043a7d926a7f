/*
 * Editor for a many-valued containment reference that exposes one of its elements through a combo.
 * build observes the list through the editing domain and filters it to elements that are instances
 * of the given classes. It reduces the filtered list to a single-element value and binds the combo
 * observable to it. The constructor runs the same extensive-mode type and provider checks as the
 * single-valued editor.
 */
package eu.zenladex.commands.provider.elementEditor;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import eu.zenladex.commands.provider.IInnerElementEditorProvider;
import eu.zenladex.commands.provider.util.DefaultAdapterFactory;
import eu.zenladex.gui.utils.databindings.DataBindingUtils;
import eu.zenladex.utils.ErrorReport;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.databinding.edit.EMFEditObservables;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ChangeableContainmentMulti extends Editor<EReference> {

	private final EClass[] classes;
	private final String comboLabel;
	/**
	 * Assigned only in build, so getSelectedValueObservable returns null until build has run.
	 */
	private IObservableValue selectedValue;

	public ChangeableContainmentMulti(final String comboLabel, final ResourceLocator itemProvider,
			final  EObject elem, final EReference feature, final EClass[] classes) {
		super(itemProvider, elem, feature);
		this.comboLabel = Preconditions.checkNotNull(comboLabel);
		if(ErrorReport.isEnabledExtensive()){
			if(!feature.isMany()){
				ErrorReport.reportWithStack("Type mismatch: expected a 0..* reference");
			}
			if(!feature.isContainment()){
				ErrorReport.reportWithStack("Type mismatch: expected a containment reference");
			}
			for( EClass c : classes ){
				if( c != null ){
					EObject instance = c.getEPackage().getEFactoryInstance().create(c);
					Adapter adapter = DefaultAdapterFactory.adapterFactory
							.adapt(instance, IInnerElementEditorProvider.class);
					if( ! (adapter instanceof IInnerElementEditorProvider) ){
						ErrorReport.report("No InnerElementEditorProvider for "+c.getName());
					}
				}
			}
		}
		this.classes = Arrays.copyOf(classes, classes.length);
	}

	@Override
	public Control build(final FormToolkit toolkit, final Composite container, final BindingManager bindings,
			final ToolBar toolbar) {

		IObservableList list = EMFEditObservables.observeList(bindings.getEditingDomain(), elem, feature);

		List<Class<?>> types = Lists.newArrayList();

		// Null class entries yield no instance class. For classes {A, null, B} the filter accepts
		// only instances of A's or B's instance class, and an element of any other class is left
		// out.
		for(EClass c : classes){
			if(c != null){
				types.add(c.getInstanceClass());
			}
		}

		// The filter and the single-element value are created with the BindingManager passed in.
		IObservableList filteredList = DataBindingUtils.listFilter(bindings, list,
				obj -> {
					for(Class<?> c : types){
						if(c.isInstance(obj)){
							return true;
						}
					}
					return false;
				});

		selectedValue = DataBindingUtils.listSingleElement(bindings, filteredList);

		bindings.bindValue(
				new ComboContainmentObservableValueMulti(comboLabel, toolkit, container, bindings, classes),
				selectedValue);

		// Unlike the single-valued editor, no new composite is made: the combo is placed in the
		// given container, which is returned.
		return container;
	}

	public IObservableValue getSelectedValueObservable() {
		return selectedValue;
	}
}
