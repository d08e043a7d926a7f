/*
 * Shows an EMF reference list in a filterable list viewer behind a "Custom" check box, switching
 * between the element's own list and a fallback list owned by another element. While the box is
 * checked the viewer shows and edits elem's feature. While it is unchecked the feature is unset
 * through the command stack and the viewer shows disableElem's disableFeature instead. The values
 * removed on unchecking are kept in a field and written back when the box is checked again. The
 * enabled condition inherited from EditorReferenceList is narrowed by the check box.
 */
package eu.zenladex.commands.provider.elementEditor;

import com.google.common.collect.ImmutableList;

import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.provider.elementEditor.wizard.FilterTextCustom;
import eu.zenladex.gui.utils.databindings.DataBindingUtils;

import java.util.List;

import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.databinding.edit.EMFEditObservables;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.databinding.swt.ISWTObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EditorReferenceListDeactivable extends EditorReferenceList {

	/**
	 * Owner and reference of the fallback list shown while the check box is unchecked; this class
	 * only displays it and never writes to it.
	 */
	private final EObject disableElem;
	private final EReference disableFeature;

	/**
	 * Created in build; calculateControlEnabled and enableButtonPressed both read it, so they need
	 * build to have run first.
	 */
	private Button enableButton;
	/**
	 * Snapshot of elem's feature, taken when the box is unchecked and written back when it is
	 * checked again; null until the first uncheck.
	 */
	private List<?> list;

	public EditorReferenceListDeactivable(ResourceLocator resourceLocator, final EObject elem, final EReference feature, EObject disableElem, EReference disableFeature) {
		super(resourceLocator, elem, feature);
		this.disableElem = disableElem;
		this.disableFeature = disableFeature;
	}

	@Override
	public Control build(FormToolkit toolkit, Composite parent, final BindingManager bindings, ToolBar toolbar) {
		final Composite container = new Composite(parent, SWT.NONE);
		toolkit.adapt(container);
		toolkit.paintBordersFor(container);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		{
			// Two columns with every child spanning both, and margins of -5 that pull the content
			// out to the parent's edges.
			GridLayout gl_container = new GridLayout(2, false);
			gl_container.marginBottom = -5;
			gl_container.marginTop = -5;
			gl_container.marginRight = -5;
			gl_container.marginLeft = -5;
			container.setLayout(gl_container);
		}

		enableButton = new Button(container, SWT.CHECK);
		enableButton.setText("Custom " + featureName());
		enableButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Bound to the inherited condition through super, not to the override below: the override
		// includes this box's own selection, so an unchecked box would disable itself and could
		// never be checked again.
		bindings.bindValue(SWTObservables.observeEnabled(enableButton), super.calculateControlEnabled(bindings));

		FilterTextCustom filterComp = new FilterTextCustom(container);
		filterComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		final Text filterText = filterComp.getFilterControl();

		final ListViewer listViewer = new ListViewer(container, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		{
			GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			layoutData.minimumWidth = 150;
			layoutData.heightHint = 150;
			listViewer.getList().setLayoutData(layoutData);
		}
		StructuredViewerAutomaticFilter filter = new StructuredViewerAutomaticFilter(listViewer);

		ISWTObservableValue observeText = SWTObservables.observeText(filterText, SWT.Modify);
		// Each modification of the filter field is copied into the filter's "text" property;
		// observeText is reused below to gate the up and down buttons.
		bindings.bindValue(observeText, PojoObservables.observeValue(filter, "text"));

		final ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		listViewer.setContentProvider(listContentProvider);
		// Labels come from the name feature of each element the content provider has seen, so a
		// rename made through the editing domain updates the shown label.
		final IObservableMap[] observeMaps = EMFEditObservables.observeMaps(bindings.getEditingDomain(), listContentProvider.getKnownElements(), new EStructuralFeature[] { CommandsPackage.Literals.NAMED_ELEMENT__NAME });
		listViewer.setLabelProvider(new ObservableMapLabelProvider(observeMaps));

		final IObservableList enabledObserveList = EMFEditObservables.observeList(bindings.getEditingDomain(), elem, feature);
		bindings.addModelObserver(enabledObserveList);

		final IObservableList disabledObserveList = EMFEditObservables.observeList(bindings.getEditingDomain(), disableElem, disableFeature);
		bindings.addModelObserver(disabledObserveList);

		// The box starts checked only when eList is not empty. The state is applied once before
		// the listener is added, so the viewer gets its first input here. An empty list is shown
		// as the other list without a command, so building leaves nothing to undo.
		enableButton.setSelection(!eList.isEmpty());
		// When eList has entries, enableButtonPressed runs with the box checked and list still
		// null, so it executes no SetCommand and only sets enabledObserveList as input.
		if (eList.isEmpty())
			listViewer.setInput(disabledObserveList);
		else
			enableButtonPressed(bindings, listViewer, enabledObserveList, disabledObserveList);

		// SWT has already toggled the selection when this fires, so enableButtonPressed sees the
		// new state.
		enableButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				enableButtonPressed(bindings, listViewer, enabledObserveList, disabledObserveList);
			}

		});

		createBtnAdd(toolkit, bindings, toolbar, listViewer);
		{
			ToolItem toolItem = createBtnEdit(toolkit, bindings, toolbar, listViewer);
			// Each createBtn* result may be null; only a returned item gets an enabled binding.
			if (toolItem != null) {
				bindings.bindValue(SWTObservables.observeEnabled(toolItem), DataBindingUtils.observeSelectionIsSingle(bindings, listViewer));
			}
		}
		{
			ToolItem toolItem = createBtnUp(toolkit, bindings, toolbar, listViewer);
			if (toolItem != null) {
				// Up and down need one selected item at a position that can move and an empty
				// filter text, so moves are offered only while the viewer shows the unfiltered
				// list.
				bindings.bindValue(SWTObservables.observeEnabled(toolItem), DataBindingUtils.and(bindings, ImmutableList.of(DataBindingUtils.observeSelectionNotFirst(bindings, listViewer), DataBindingUtils.emptyString(bindings, observeText), DataBindingUtils.observeSelectionIsSingle(bindings, listViewer))));
			}
		}
		{
			ToolItem toolItem = createBtnDown(toolkit, bindings, toolbar, listViewer);
			if (toolItem != null) {
				bindings.bindValue(SWTObservables.observeEnabled(toolItem), DataBindingUtils.and(bindings, ImmutableList.of(DataBindingUtils.observeSelectionNotLast(bindings, listViewer), DataBindingUtils.emptyString(bindings, observeText), DataBindingUtils.observeSelectionIsSingle(bindings, listViewer))));
			}
		}
		{
			ToolItem toolItem = createBtnDel(toolkit, bindings, toolbar, listViewer);
			if (toolItem != null) {
				// Delete accepts any non-empty selection, so several items of the multi-selection
				// list can be removed at once.
				bindings.bindValue(SWTObservables.observeEnabled(toolItem), DataBindingUtils.observeSelectionNotEmpty(bindings, listViewer));
			}
		}

		return container;
	}

	@Override
	protected IObservableValue calculateControlEnabled(BindingManager bindings) {
		// Editing is enabled only while the inherited condition holds and the box is checked. This
		// observes enableButton, so it must not be called before build creates the button.
		return DataBindingUtils.and(bindings, super.calculateControlEnabled(bindings), SWTObservables.observeSelection(enableButton));
	}

	protected void enableButtonPressed(BindingManager bindings, final ListViewer listViewer, IObservableList enabledObserveList, IObservableList disabledObserveList) {
		EditingDomain editingDomain = bindings.getEditingDomain();
		CommandStack commandStack = editingDomain.getCommandStack();

		if (enableButton.getSelection()) {
			// is enabled
			if (list != null && !list.isEmpty()) {
				// Restores the snapshot only when it holds values. With list [A, B] the feature is
				// set back to [A, B] as one command on the stack, while a null or empty snapshot
				// leaves the feature as it is.
				commandStack.execute(SetCommand.create(editingDomain, elem, feature, list));
			}

			listViewer.setInput(enabledObserveList);
		} else {
			// is disabled
			list = ImmutableList.copyOf((EList<?>) elem.eGet(feature));
			commandStack.execute(SetCommand.create(editingDomain, elem, feature, SetCommand.UNSET_VALUE));

			// The selection is cleared before the input switches, so no item of the enabled list
			// stays selected for the selection-bound toolbar buttons.
			listViewer.setSelection(StructuredSelection.EMPTY);

			listViewer.setInput(disabledObserveList);
		}
	}

}
