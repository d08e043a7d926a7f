package eu.zenladex.commands.provider.elementEditor;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandContainer;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.Referrable;
import eu.zenladex.commands.provider.elementEditor.wizard.ElementSelectionWizard;
import eu.zenladex.commands.provider.elementEditor.wizard.FilterTextCustom;
import eu.zenladex.commands.provider.elementEditor.wizard.WizardEditor;
import eu.zenladex.commands.provider.util.ImgCommands;
import eu.zenladex.commands.util.CommandsUtils;
import eu.zenladex.gui.utils.databindings.DataBindingUtils;
import eu.zenladex.utils.Debug;
import eu.zenladex.utils.ErrorReport;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.property.value.IValueProperty;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.databinding.EMFProperties;
import org.eclipse.emf.databinding.edit.EMFEditObservables;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.MoveCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.jface.databinding.swt.ISWTObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Editor for a many-valued EReference, shown as a filterable list. Every change goes through the
 * editing domain's command stack, so each change can be undone.
 */
public class EditorReferenceList extends Editor<EReference> {
	protected static final int MINIMUM_HEIGHT = 125;
	protected final EList<?> eList;
	protected final CommandContainer commandContainer;


	public static class Editable extends EditorReferenceList {

		public Editable(ItemProviderAdapter ipa, EObject elem, EReference feature) {
			super(ipa, elem, feature);
		}

		@Override
		protected ToolItem createBtnEdit(FormToolkit toolkit,
				final BindingManager bindings, ToolBar toolBar,
				final ListViewer listViewer) {
			ToolItem ti = new ToolItem(toolBar, SWT.NONE);
			ti.setToolTipText("Edit");
			ti.setImage(ImgCommands.EDIT.getImage());
			ti.addSelectionListener(edit_action(bindings, listViewer));
			return ti;
		}
		
		/**
		 * This SelectionAdapter is called when the button to edit an element
		 * is clicked. It listens for the selection event of the ToolItem 
		 * responsible for editing an element of the edited list.
		 * <p>In sum, it gets the element that is selected in the ListViewer
		 * and opens a wizard to edit it.</p>
		 * @param bindings
		 * @param listViewer
		 * @return
		 */
		protected SelectionAdapter edit_action(final BindingManager bindings, final ListViewer listViewer) {
			return new SelectionAdapter() {
				final Shell shell = listViewer.getList().getShell();
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Nothing is selected. The Edit button is normally disabled then, but the
					// event is guarded anyway.
					if (listViewer.getList().getSelectionIndex() < 0)
						return;
					try {
						// The button is enabled only for a single selection, so the first element
						// is the one being edited.
						EObject elem = (EObject) ((IStructuredSelection)listViewer.getSelection()).getFirstElement();
						// edit using a Wizard
						WizardEditor.edit(shell, bindings.getEditingDomain(), elem);
					} catch (Exception exc) {
						// Failures are reported and shown to the user. The list stays as it was.
						ErrorReport.report(exc);
						MessageDialog.openError(shell, "Error", "Cannot save changes: " + exc.getMessage());
					} 
				}
			};
		}

		protected String edit_title() {
			// The label key is built from the type name: a type named X looks up "_UI_X_type" in
			// the resource locator.
			String typeName = resourceLocator.getString("_UI_" + feature.getEType().getName() + "_type");
			return "Edit a " + typeName;
		}
		
		protected String edit_description() {
			String typeName = resourceLocator.getString("_UI_" + feature.getEType().getName() + "_type");
			// For a Command owner, the description also names the command and the feature.
			if (elem instanceof Command)
				return "Edit a " + typeName + " of " + CommandsUtils.commandToString((Command)elem) + "'s " + featureName();
			return "Edit a " + typeName;
		}
	}

	public EditorReferenceList(ResourceLocator resourceLocator, EObject elem, EReference feature) {
		super(resourceLocator, elem, feature);
		// This is the live many-valued list held by elem. The move commands act on it directly, by
		// index.
		eList = (EList<?>) elem.eGet(feature);
		// The candidates for Add come from this container, through add_options.
		commandContainer = getCommandContainer(elem);
		if (ErrorReport.isEnabled())
			if (!feature.isMany())
				ErrorReport.reportWithStack("To edit a single element, use class EMFEditorReference");
	}

	protected CommandContainer getCommandContainer(EObject elem) {
		return CommandsUtils.getOutmostCommandContainer(elem);
	}

	@Override
	public boolean isToolbarRequired() {
		return true;
	}

	@Override
	public Control build(FormToolkit toolkit, Composite parent, BindingManager bindings, ToolBar toolbar) {
		// build adds its buttons to this toolbar, so isToolbarRequired returns true.
		if (ErrorReport.isEnabled())
			if (toolbar == null)
				ErrorReport.reportWithStack("Toolbar was required, but it is null");
		Composite comp = toolkit.createComposite(parent, SWT.NONE);
		toolkit.adapt(comp);
		toolkit.paintBordersFor(comp);
		GridLayout layout = new GridLayout();
		// GridLayout keeps its default 5-pixel marginWidth and marginHeight. Adding -5 on each
		// side gives 5 + (-5) = 0, so the filter and list sit flush with the composite's edges.
		layout.marginBottom = -5;
		layout.marginLeft = -5;
		layout.marginTop = -5;
		layout.marginRight = -5;
		comp.setLayout(layout);

		FilterTextCustom filterComp = new FilterTextCustom(comp);
		filterComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		Text filterText = filterComp.getFilterControl();

		List list = new List(comp, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, false);
		layoutData.minimumWidth = MINIMUM_WIDTH;
		layoutData.heightHint = MINIMUM_HEIGHT;
		list.setLayoutData(layoutData);

		final ListViewer listViewer = new ListViewer(list);

		final StructuredViewerAutomaticFilter filter = new StructuredViewerAutomaticFilter(listViewer);

		// Bind filter text
		ISWTObservableValue observeText = SWTObservables.observeText(filterText, SWT.Modify);
		// Typing in the filter field updates the filter's "text" property, and that filters the
		// viewer's visible items.
		bindings.bindValue(observeText, PojoObservables.observeValue(filter, "text"));

		// EList values provider
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		listViewer.setContentProvider(listContentProvider);

		// Label provider
		listViewer.setLabelProvider(create_label_provider(bindings, listContentProvider));

		// Set list values
		IObservableList observeList = EMFEditObservables.observeList(bindings.getEditingDomain(), elem, feature);
		// The viewer is driven by an observable of the model list, so commands run on the command
		// stack refresh it without a manual refresh.
		listViewer.setInput(observeList);
		bindings.addModelObserver(observeList);

		// Add
		createBtnAdd(toolkit, bindings, toolbar, listViewer);
		// Edit
		ToolItem toolItem = createBtnEdit(toolkit, bindings, toolbar, listViewer);
		// The Edit button is null unless a subclass provides one. When it exists, it is enabled
		// only for exactly one selected item.
		if (toolItem != null) { // observe selection
			bindings.bindValue(SWTObservables.observeEnabled(toolItem), DataBindingUtils.observeSelectionIsSingle(bindings, listViewer));
		}
		// Up
		toolItem = createBtnUp(toolkit, bindings, toolbar, listViewer);
		// Up needs a single selected item that is not first, and empty filter text. Moves use the
		// viewer's index, which only lines up with the model list when nothing is filtered out.
		if (toolItem != null) // observe both selection and empty filter
			bindings.bindValue(SWTObservables.observeEnabled(toolItem),
			DataBindingUtils.and(bindings,
					ImmutableList.of(DataBindingUtils.observeSelectionNotFirst(bindings, listViewer), DataBindingUtils.emptyString(bindings, observeText), DataBindingUtils.observeSelectionIsSingle(bindings, listViewer)))
					);
		// Down
		toolItem = createBtnDown(toolkit, bindings, toolbar, listViewer);
		if (toolItem != null) // observe both selection and empty filter
			bindings.bindValue(SWTObservables.observeEnabled(toolItem),
			DataBindingUtils.and(bindings,
					ImmutableList.of(DataBindingUtils.observeSelectionNotLast(bindings, listViewer), DataBindingUtils.emptyString(bindings, observeText), DataBindingUtils.observeSelectionIsSingle(bindings, listViewer)))
					);
		// Del
		toolItem = createBtnDel(toolkit, bindings, toolbar, listViewer);
		// Remove stays enabled for any non-empty selection, including several items.
		if (toolItem != null) { // observe selection
			bindings.bindValue(SWTObservables.observeEnabled(toolItem), DataBindingUtils.observeSelectionNotEmpty(bindings, listViewer));
		}

		return comp;
	}

	protected LabelProvider create_label_provider(BindingManager bindings, ObservableListContentProvider listContentProvider) {
		// The labels show each element's REFERRABLE__ID. They are observed through the editing
		// domain, so a change of id refreshes the row. This relies on the list elements being
		// Referrable.
		IObservableMap[] observeMaps = EMFEditObservables.observeMaps(bindings.getEditingDomain(), listContentProvider.getKnownElements(), new EStructuralFeature[]{CommandsPackage.Literals.REFERRABLE__ID});
		return new ObservableMapLabelProvider(observeMaps);
	}

	protected IValueProperty combo_labelModel() {
		return EMFProperties.value(CommandsPackage.Literals.REFERRABLE__ID);
	}

	/**
	 * Creates a new ToolItem that when triggered opens a new wizard to 
	 * allow user to select which element he wants to add to the list.
	 * <p>In sum, it creates a new ElementSelectionWizard, a WizardDialog and
	 * executes an AddCommand to add the element chosen in the wizard.
	 * @param toolBar
	 * @return
	 */
	protected ToolItem createBtnAdd(FormToolkit toolkit, final BindingManager bindings, ToolBar toolBar, final ListViewer listViewer) {
		ToolItem ti = new ToolItem(toolBar, SWT.NONE);
		ti.setToolTipText("Add");
		ti.setImage(ImgCommands.ADD.getImage());
		ti.addSelectionListener(add_action(bindings, listViewer));
		return ti;
	}

	/**
	 * This SelectionAdapter is called when the button to add an element
	 * is clicked. It listens for the selection event of the ToolItem 
	 * responsible for adding an element to the edited list.
	 * <p>In sum, it creates a new ElementSelectionWizard, a WizardDialog and
	 * executes an AddCommand to add the element chosen in the wizard.</p>
	 * @param bindings
	 * @param listViewer
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected SelectionAdapter add_action(final BindingManager bindings, final ListViewer listViewer) {
		return new SelectionAdapter() {
			final Shell shell = listViewer.getList().getShell();
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT.MULTI lets the user pick several elements. getSelection is then passed as a
				// collection to one AddCommand, so undo reverts the whole batch at once.
				ElementSelectionWizard<?> wizard = new ElementSelectionWizard(SWT.MULTI, add_options(), add_elementsToHide(), add_title(), add_description());
				WizardDialog dialog = new WizardDialog(shell, wizard);
				final AtomicInteger returnCode = new AtomicInteger();
				// syncExec blocks until the dialog closes and the return code is stored. The
				// AtomicInteger carries the result out of the anonymous Runnable, because a local
				// int could not be assigned from inside it.
				shell.getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						returnCode.set(dialog.open());
					}
				});
				// Cancelling or closing the dialog returns something other than OK, and then
				// nothing is added.
				if (returnCode.get() == WizardDialog.OK) {
					EditingDomain editingDomain = bindings.getEditingDomain();
					CommandStack commandStack = editingDomain.getCommandStack();
					try {
						commandStack.execute(AddCommand.create(editingDomain, elem, feature, wizard.getSelection()));
					} catch (Exception exc) {
						ErrorReport.report(exc);
						MessageDialog.openError(shell, "Error", "Cannot save changes: " + exc.getMessage());
					} 
				}
			}
		};
	}

	/**
	 * Returns a collection of all structures from which to get elements
	 * that can be added to the list. By default, it should get them from
	 * {@link #commandContainer}
	 * @return
	 */
	protected Collection<? extends Referrable> add_options() {
		return ElementSelectionWizard.calculateOptions(commandContainer, add_elementsType());
	}

	/**
	 * Returns the type of the elements that are allowed to exist in current
	 * list. By default, it returns the type of the current EReference.
	 * @return
	 */
	protected Class<? extends Referrable> add_elementsType() {
		// This is an unchecked cast: it assumes the feature's element type is a Referrable class.
		return (Class<? extends Referrable>) feature.getEType().getInstanceClass();
	}

	/**
	 * Returns a set of elements that should not be shown in the wizard.
	 * By default, it returns the list contents and itself, if it is
	 * type {@link #add_elementsType()}.
	 * @return
	 */
	protected Set<Object> add_elementsToHide() {
		// The current contents are hidden so they are not offered again. elem itself is also
		// hidden when it has the list's element type, so it cannot be added to its own list.
		Set<Object> toHide = Sets.newHashSet(eList);
		if (add_elementsType().isInstance(elem))
			toHide.add(elem);
		return toHide;
	}

	/**
	 * Returns the title of the wizard. By default, it's "Select an Element"
	 * @return
	 */
	protected String add_title() {
		return "Select an Element";
	}

	/**
	 * Returns the description of the wizard that is shown when a new element
	 * is to be chosen from the list. By default, it returns "Select a ..."
	 * @return
	 */
	protected String add_description() {
		// The key pattern is the same as in edit_title: "_UI_" + type name + "_type".
		String typeName = resourceLocator.getString("_UI_" + feature.getEType().getName() + "_type");
		return "Select a " + typeName + " to be added to the " + featureName();
	}

	/**
	 * This function to create the 'Edit' ToolItem.
	 * By default, it returns null, as it considers that the element in the 
	 * list cannot be edited. If you want to enable that feature, please 
	 * override this method.
	 * @param toolkit
	 * @param bindings
	 * @param toolBar
	 * @param listViewer
	 * @return
	 */
	protected ToolItem createBtnEdit(FormToolkit toolkit, BindingManager bindings, ToolBar toolBar, ListViewer listViewer) {
		// Returning null leaves the toolbar without an Edit button; build handles the null.
		return null;
	}

	/**
	 * Creates a new ToolItem responsible for deleting elements from the Editor
	 * list.
	 * <p>In sum, it creates a new RemoveCommand object and executes it, giving the
	 * user an error if such process results in error.
	 * @param toolBar
	 */
	protected ToolItem createBtnDel(FormToolkit toolkit, final BindingManager bindings, ToolBar toolBar, final ListViewer listViewer) {
		ToolItem ti = new ToolItem(toolBar, SWT.NONE);
		ti.setToolTipText("Remove");
		ti.setImage(ImgCommands.REMOVE.getImage());
		ti.addSelectionListener(del_action(bindings, listViewer));
		return ti;
	}
	/**
	 * This SelectionAdapter is called when the button to remove an element
	 * is clicked. It listens for the selection event of the ToolItem 
	 * responsible for deleting an element from the edited list.
	 * 
	 * <p>In sum, it creates a new RemoveCommand object and executes it, giving the
	 * user an error if such process results in error.</p>
	 * @param bindings
	 * @param listViewer
	 * @return
	 */
	protected SelectionAdapter del_action(final BindingManager bindings, final ListViewer listViewer) {
		return new SelectionAdapter() {
			final Shell shell = listViewer.getList().getShell();
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (listViewer.getList().getSelectionIndex() < 0)
					return;
				EditingDomain editingDomain = bindings.getEditingDomain();
				CommandStack commandStack = editingDomain.getCommandStack();
				try {
					Debug.log(((IStructuredSelection)listViewer.getSelection()).getFirstElement().toString());
					// Every selected item is removed in one undoable RemoveCommand, because the
					// list allows SWT.MULTI selection. Only the first item is logged.
					commandStack.execute(RemoveCommand.create(editingDomain, elem, feature, ((IStructuredSelection)listViewer.getSelection()).toList()));
				} catch (Exception exc) {
					ErrorReport.report(exc);
					MessageDialog.openError(shell, "Error", "Cannot save changes: " + exc.getMessage());
				} 
			}
		};
	}

	/**
	 * Creates a new ToolItem responsible for moving the current selection
	 * one position up
	 * <p>In sum, it created a new MoveCommand object and executes it, giving the
	 * user an error if such process results in error.
	 * @param toolBar
	 */
	protected ToolItem createBtnUp(FormToolkit toolkit, BindingManager bindings, ToolBar toolBar, ListViewer listViewer) {
		// Reordering means nothing for an unordered feature, so no Move buttons are created. build
		// skips their enablement bindings when this returns null.
		if (!feature.isOrdered()) // if list is not ordered, no need to create buttons
			return null;
		ToolItem ti = new ToolItem(toolBar, SWT.NONE);
		ti.setToolTipText("Move Up");
		ti.setImage(ImgCommands.MOVE_UP.getImage());
		ti.addSelectionListener(btnUp_action(bindings, listViewer));
		return ti;
	}
	/**
	 * This SelectionAdapter is called when the button to move up an element
	 * is clicked. It listens for the selection event of the ToolItem 
	 * responsible for moving up an element of the edited list.
	 * 
	 * <p>In sum, it created a new MoveCommand object and executes it, giving the
	 * user an error if such process results in error.</p>
	 * @param bindings
	 * @param listViewer
	 * @return
	 */
	protected SelectionAdapter btnUp_action(final BindingManager bindings, final ListViewer listViewer) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int idx = listViewer.getList().getSelectionIndex();
				// -1 means nothing is selected, and 0 is already first. Both cases leave the list
				// unchanged.
				if (idx <= 0)
					return;
				EditingDomain editingDomain = bindings.getEditingDomain();
				CommandStack commandStack = editingDomain.getCommandStack();
				try {
					// The index comes from the SWT list, so it matches the model index only when
					// no filter hides items. For that reason build enables Up only for a single
					// selection with empty filter text. Moving from idx to idx - 1 swaps the item
					// with its predecessor: for example, index 3 goes to 2.
					commandStack.execute(new MoveCommand(editingDomain, eList, idx, idx - 1));
				} catch (Exception exc) {
					ErrorReport.report(exc);
					MessageDialog.openError(listViewer.getList().getShell(), "Error", "Cannot save changes: " + exc.getMessage());
				} 
			}
		};
	}

	/**
	 * Creates a new ToolItem responsible for moving the current selection
	 * one position down
	 * <p>In sum, it created a new MoveCommand object and executes it, giving the
	 * user an error if such process results in error.
	 * @param toolBar
	 */
	protected ToolItem createBtnDown(FormToolkit toolkit, BindingManager bindings, ToolBar toolBar, ListViewer listViewer) {
		if (!feature.isOrdered()) // if list is not ordered, no need to create buttons
			return null;
		ToolItem ti = new ToolItem(toolBar, SWT.NONE);
		ti.setToolTipText("Move Down");
		ti.setImage(ImgCommands.MOVE_DOWN.getImage());
		ti.addSelectionListener(btnDown_action(bindings, listViewer));
		return ti;
	}
	/**
	 * This SelectionAdapter is called when the button to move down an element
	 * is clicked. It listens for the selection event of the ToolItem 
	 * responsible for moving down an element of the edited list.
	 * 
	 * <p>In sum, it created a new MoveCommand object and executes it, giving the
	 * user an error if such process results in error.</p>
	 * @param bindings
	 * @param listViewer
	 * @return
	 */
	protected SelectionAdapter btnDown_action(final BindingManager bindings, final ListViewer listViewer) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int idx = listViewer.getList().getSelectionIndex();
				// -1 means nothing is selected. The last visible item cannot move further down, so
				// both cases do nothing.
				if (idx == -1 || idx == (listViewer.getList().getItemCount() - 1))
					return;
				EditingDomain editingDomain = bindings.getEditingDomain();
				CommandStack commandStack = editingDomain.getCommandStack();
				try {
					// The same index rule as Move Up applies here. The move goes from idx to idx +
					// 1, so index 2 goes to 3. The last item is already excluded above.
					commandStack.execute(new MoveCommand(editingDomain, eList, idx, idx + 1));
				} catch (Exception exc) {
					ErrorReport.report(exc);
					MessageDialog.openError(listViewer.getList().getShell(), "Error", "Cannot save changes: " + exc.getMessage());
				} 
			}
		};
	}

}
