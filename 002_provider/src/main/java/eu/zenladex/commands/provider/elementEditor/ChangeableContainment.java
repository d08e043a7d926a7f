/*
 * Editor for a single-valued containment reference whose contained object is chosen among given
 * EClasses through a combo. When extensive error reporting is on, the constructor checks that the
 * reference is single and containment, and that each non-null class adapts to an
 * IInnerElementEditorProvider. build binds the combo observable to an editing-domain observable of
 * the reference through the BindingManager, so changes run through the editing domain and are
 * covered by its validation.
 */
package eu.zenladex.commands.provider.elementEditor;

import eu.zenladex.commands.provider.IInnerElementEditorProvider;
import eu.zenladex.commands.provider.util.DefaultAdapterFactory;
import eu.zenladex.utils.ErrorReport;

import java.util.Arrays;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.databinding.edit.EMFEditObservables;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ChangeableContainment extends Editor<EReference> {

	private final EClass[] classes;
	private final ItemProviderAdapter itemProvider;

	public ChangeableContainment(final ItemProviderAdapter itemProvider,
			final  EObject elem, final EReference feature, final EClass[] classes) {
		super(itemProvider, elem, feature);
		if(ErrorReport.isEnabledExtensive()){
			if(feature.isMany()){
				ErrorReport.reportWithStack("Type mismatch: expected a single reference");
			}
			if(!feature.isContainment()){
				ErrorReport.reportWithStack("Type mismatch: expected a containment reference");
			}
			// The check creates a throwaway instance of each class only to ask the adapter factory
			// for a provider; null entries are skipped.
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
		// A copy, so later changes to the caller's array do not change the combo's choices.
		this.classes = Arrays.copyOf(classes, classes.length);
		this.itemProvider = itemProvider;
	}

	@Override
	public Control build(final FormToolkit toolkit, final Composite parent, final BindingManager bindings,
			final ToolBar toolbar) {
		Composite main = toolkit.createComposite(parent);
		main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		toolkit.adapt(main);
		toolkit.paintBordersFor(main);

		// The target is the combo observable built over the new composite, and the model is the
		// reference on elem, observed through the editing domain.
		bindings.bindValue(
				new ComboContainmentObservableValue(toolkit, itemProvider, main, bindings, classes),
				EMFEditObservables.observeValue(bindings.getEditingDomain(), elem, feature)
				);

		return main;
	}
}
