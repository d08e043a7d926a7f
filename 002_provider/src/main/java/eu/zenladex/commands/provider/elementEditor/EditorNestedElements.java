package eu.zenladex.commands.provider.elementEditor;

import eu.zenladex.commands.provider.elementEditor.utils.EObjectTypeObservableMap;
import eu.zenladex.commands.provider.util.ImgCommands;
import eu.zenladex.gui.utils.databindings.DataBindingUtils;
import eu.zenladex.utils.ErrorReport;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.databinding.edit.EMFEditObservables;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.MoveCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This kind of editors supports editing a list of nested elements of a specific EClass (of a specific EReference).<br>
 * It can create <b>only embedded elements</b> (i.e. when the reference has explicitly set as containment)
 * 
 */
public class EditorNestedElements extends Editor<EReference> {
	/** The list of managed elements */
	protected final EList<?> eList;
	/** The options that will be shown in the ADD button */
	private final EClass[] options;
	
	/**
	 * Constructor
	 * 
	 * @param itemProvider
	 *            the ItemProvider
	 * @param elem
	 *            the element that will be managed. It must refer to a list of values.
	 * @param feature
	 *            an EReference whose values are definida as nested elements
	 * @param options
	 *            the type of the all EClass of the list
	 */
	public EditorNestedElements(final ItemProviderAdapter itemProvider, final EObject elem, final EReference feature, final EClass... options) {
		// The editor keeps the live list returned by eGet. Move commands act on this same list.
		super(itemProvider, elem, feature);
		
		// This cast assumes the reference is many-valued. The isMany check below only reports and
		// does not stop construction.
		this.eList = (EList<?>) elem.eGet(feature);
		this.options = options;
		
		// All of these checks run only when reporting is enabled. A failed check is reported, and
		// the editor is still built.
		if (ErrorReport.isEnabled()) {
			if (!feature.isContainment())
				ErrorReport.reportWithStack("Must be a contained feature");
			if (!feature.isMany())
				ErrorReport.reportWithStack("To edit a single element, use class EMFEditorReference");
			
			final EClass referenceType = feature.getEReferenceType();
			for (final EClass opt : options) {
				// Each option must be the reference type or a subtype of it, because Add inserts
				// new instances of that option into this reference.
				if (!referenceType.isSuperTypeOf(opt))
					ErrorReport.reportWithStack("Feature " + feature.getName() + " is not compatible with " + opt.getName());
			}
		}
	}
	
	@Override
	public boolean isToolbarRequired() {
		// build places its Add, Remove, Up and Down items on this toolbar, so a toolbar must
		// always be supplied.
		return true;
	}
	
	@Override
	public Control build(final FormToolkit toolkit, final Composite parent, final BindingManager bindings, final ToolBar toolbar) {
		if (ErrorReport.isEnabled() && toolbar == null)
			ErrorReport.reportWithStack("Toolbar was required, but it is null");
		
		// create a Composite
		final Composite comp = toolkit.createComposite(parent, SWT.NONE);
		toolkit.adapt(comp);
		toolkit.paintBordersFor(comp);
		// There are two columns: the list on the left and the detail editor for the selected
		// element on the right.
		final GridLayout layout = new GridLayout(2, false);
		// GridLayout margins default to 5 (marginWidth and marginHeight). Setting -5 on each side
		// cancels them, so the net margin is 0.
		layout.marginBottom = layout.marginLeft = layout.marginTop = layout.marginRight = -5;
		comp.setLayout(layout);
		
		// create the List view
		final ListViewer list = createListViewer(bindings, comp);
		
		// create the nested element editor next to the list
		final DetailEditorValue detail = new DetailEditorValue(toolkit, comp, bindings);
		// The detail editor always shows the list's single selected element.
		bindings.bindValue(detail, ViewersObservables.observeSingleSelection(list));
		
		// create the toolbar buttons (Add, Del, Up. Down)
		// -> Add
		createBtnAdd(toolkit, bindings, toolbar, list);
		
		// -> Up
		final ToolItem upItem = createBtnUp(toolkit, bindings, toolbar, list);
		// Up and Down are null for an unordered reference, so no enabled binding is made for them.
		if (upItem != null)
			bindings.bindValue(	SWTObservables.observeEnabled(upItem),
								DataBindingUtils.observeSelectionNotFirst(bindings, list));
		
		// -> Down
		final ToolItem downItem = createBtnDown(toolkit, bindings, toolbar, list);
		// Down is enabled only while the selection is not the last item.
		if (downItem != null)
			bindings.bindValue(	SWTObservables.observeEnabled(downItem),
								DataBindingUtils.observeSelectionNotLast(bindings, list));
		
		// -> Del
		final ToolItem deleteItem = createBtnDel(toolkit, bindings, toolbar, list);
		// Remove is enabled only while an item is selected.
		if (deleteItem != null)
			bindings.bindValue(	SWTObservables.observeEnabled(deleteItem),
								DataBindingUtils.observeSelectionNotEmpty(bindings, list));
		
		return comp;
		
	}
	
	/**
	 * Create the List view with the <code>eList</code>
	 * 
	 * @param bindings
	 *            the binding context
	 * @param parent
	 *            the parent control/composite
	 * @return the List view
	 */
	private ListViewer createListViewer(final BindingManager bindings, final Composite parent) {
		// SWT.SINGLE matters here: Remove, Up and Down act on the one selected index or the first
		// selected element only.
		final List list = new List(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		final GridData layoutData = new GridData(SWT.FILL, SWT.FILL, false, true);
		// The width is held at 150 pixels and the height hinted at 200. Only vertical space is
		// grabbed, so the detail column takes the extra width.
		layoutData.widthHint = 150;
		layoutData.minimumWidth = 150;
		layoutData.heightHint = 200;
		list.setLayoutData(layoutData);
		
		final ListViewer listViewer = new ListViewer(list);
		final ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		listViewer.setContentProvider(listContentProvider);
		// Labels come from a map over the content provider's known elements, so they follow
		// elements as they are added and removed.
		listViewer.setLabelProvider(getListLabelProvider(bindings, listContentProvider.getKnownElements()));
		
		// The list is observed through the editing domain, so it reflects changes made by commands
		// on the command stack.
		final IObservableList observeList = EMFEditObservables.observeList(bindings.getEditingDomain(), elem, feature);
		listViewer.setInput(observeList);
		bindings.addModelObserver(observeList);
		
		return listViewer;
	}
	
	/**
	 * Returns the LabelProvider for the list
	 * 
	 * @param bindings
	 *            the binding context
	 * @param knownElements
	 *            the set of known elements
	 * @return the LabelProvider for the list
	 */
	protected ObservableMapLabelProvider getListLabelProvider(final BindingManager bindings, final IObservableSet knownElements) {
		return new ObservableMapLabelProvider(getListObservableMap(bindings, knownElements));
	}
	
	/**
	 * Returns the observable map providing the labels of the list
	 * 
	 * @param bindings
	 *            the binding context
	 * @param knownElements
	 *            the set of known elements
	 * @return the observable map for the list labels
	 */
	protected IObservableMap getListObservableMap(final BindingManager bindings, final IObservableSet knownElements) {
		// Each element's label is derived from its type, using the resource locator.
		return new EObjectTypeObservableMap(resourceLocator, knownElements);
	}
	
	/**
	 * Create the ADD button
	 * 
	 * @param toolkit
	 *            the FormToolkit
	 * @param bindings
	 *            the binding context
	 * @param toolBar
	 *            the toolbar
	 * @param listViewer
	 *            the listViewer (contianing the elements)
	 */
	protected void createBtnAdd(final FormToolkit toolkit, final BindingManager bindings, final ToolBar toolBar, final ListViewer listViewer) {
		// With no options, the problem is only reported and no Add item is created.
		if (this.options.length == 0) {
			ErrorReport.report("No options");
		} else if (this.options.length == 1) {
			final ToolItem ti = new ToolItem(toolBar, SWT.NONE);
			ti.setToolTipText("Add");
			ti.setImage(ImgCommands.ADD.getImage());
			ti.addSelectionListener(add_action(bindings, listViewer, this.options[0]));
		} else {
			// create drop-down menu with the options
			final ToolItem ti = new ToolItem(toolBar, SWT.DROP_DOWN);
			ti.setToolTipText("Add");
			ti.setImage(ImgCommands.ADD.getImage());
			
			final Menu menu = new Menu(toolBar.getShell(), SWT.POP_UP);
			for (final EClass opt : this.options) {
				final MenuItem menuItem = new MenuItem(menu, SWT.POP_UP);
				// The text comes from the key "_UI_" + class name + "_type". For example, a class
				// named Task uses "_UI_Task_type".
				menuItem.setText(resourceLocator.getString("_UI_" + opt.getName() + "_type"));
				menuItem.addSelectionListener(add_action(bindings, listViewer, opt));
			}
			
			// A click on any part of the drop-down item opens the menu, so no option is ever added
			// without a choice.
			ti.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					final Rectangle bounds = ti.getBounds();
					// Item bounds are relative to the toolbar. They are converted to display
					// coordinates so the menu opens just below the item's bottom-left corner.
					final Point point = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
					menu.setLocation(point);
					menu.setVisible(true);
				}
			});
		}
	}
	
	/**
	 * Creates and returns an {@link SelectionAdapter} to handle the ADD action
	 * 
	 * @param bindings
	 *            the binding context
	 * @param listViewer
	 *            the viewer
	 * @param opt
	 *            the EClass whosed elements will be created
	 * @return the created adapter
	 */
	protected SelectionAdapter add_action(final BindingManager bindings, final ListViewer listViewer, final EClass opt) {
		return new SelectionAdapter() {
			// The shell is captured when the adapter is created and serves as the parent of the
			// error dialog.
			final Shell shell = listViewer.getList().getShell();
			
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// create the new element
				final EObject newElem = opt.getEPackage().getEFactoryInstance().create(opt);
				
				// execute ADD command and save it
				final EditingDomain editingDomain = bindings.getEditingDomain();
				final CommandStack commandStack = editingDomain.getCommandStack();
				try {
					// The add goes through the command stack, so it can be undone like other
					// edits.
					commandStack.execute(AddCommand.create(editingDomain, elem, feature, newElem));
				} catch (final Exception exc) {
					// Failures are reported and shown to the user instead of being propagated to
					// SWT.
					ErrorReport.report(exc);
					MessageDialog.openError(shell, "Error", "Cannot save changes: " + exc.getMessage());
				}
			}
		};
	}
	
	/**
	 * Create the Del button
	 * 
	 * @param toolkit
	 *            the FormToolkit
	 * @param bindings
	 *            the binding context
	 * @param toolBar
	 *            the toolbar
	 * @param listViewer
	 *            the listViewer (contianing the elements)
	 */
	protected ToolItem createBtnDel(final FormToolkit toolkit, final BindingManager bindings, final ToolBar toolBar, final ListViewer listViewer) {
		final ToolItem ti = new ToolItem(toolBar, SWT.NONE);
		ti.setToolTipText("Remove");
		ti.setImage(ImgCommands.REMOVE.getImage());
		ti.addSelectionListener(del_action(bindings, listViewer));
		return ti;
	}
	
	/**
	 * Creates and returns an {@link SelectionAdapter} to handle the Del action
	 * 
	 * @param bindings
	 *            the binding context
	 * @param listViewer
	 *            the viewer
	 * @return the created adapter
	 */
	protected SelectionAdapter del_action(final BindingManager bindings, final ListViewer listViewer) {
		return new SelectionAdapter() {
			final Shell shell = listViewer.getList().getShell();
			
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// An index of -1 means nothing is selected, and in that case no command is issued.
				if (listViewer.getList().getSelectionIndex() < 0)
					return;
				
				// execute DELETE command and save it
				final EditingDomain editingDomain = bindings.getEditingDomain();
				final CommandStack commandStack = editingDomain.getCommandStack();
				try {
					// With a single-selection list, the first element is the whole selection.
					commandStack.execute(RemoveCommand.create(	editingDomain, elem, feature, 
																((IStructuredSelection) listViewer.getSelection()).getFirstElement()));
				} catch (final Exception exc) {
					ErrorReport.report(exc);
					MessageDialog.openError(shell, "Error", "Cannot save changes: " + exc.getMessage());
				}
			}
		};
	}
	
	/**
	 * Create the Up button
	 * 
	 * @param toolkit
	 *            the FormToolkit
	 * @param bindings
	 *            the binding context
	 * @param toolBar
	 *            the toolbar
	 * @param listViewer
	 *            the listViewer (contianing the elements)
	 */
	protected ToolItem createBtnUp(final FormToolkit toolkit, final BindingManager bindings, final ToolBar toolBar, final ListViewer listViewer) {
		// Moving has meaning only in an ordered reference. Otherwise null is returned, and build
		// skips the enabled binding.
		if (!this.feature.isOrdered())
			return null;
		
		final ToolItem ti = new ToolItem(toolBar, SWT.NONE);
		ti.setToolTipText("Move Up");
		ti.setImage(ImgCommands.MOVE_UP.getImage());
		ti.addSelectionListener(btnUp_action(bindings, listViewer));
		return ti;
	}
	
	/**
	 * Creates and returns an {@link SelectionAdapter} to handle the UP action
	 * 
	 * @param bindings
	 *            the binding context
	 * @param listViewer
	 *            the viewer
	 * @return the created adapter
	 */
	protected SelectionAdapter btnUp_action(final BindingManager bindings, final ListViewer listViewer) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final int idx = listViewer.getList().getSelectionIndex();
				// Index 0 is already first, and -1 means there is no selection.
				if (idx <= 0)
					return;
				
				final EditingDomain editingDomain = bindings.getEditingDomain();
				final CommandStack commandStack = editingDomain.getCommandStack();
				try {
					// The viewer index is used as the eList index. The list shows eList in its own
					// order, with no sorter or filter. For example, index 3 moves to 2.
					commandStack.execute(new MoveCommand(editingDomain, eList, idx, idx - 1));
				} catch (final Exception exc) {
					ErrorReport.report(exc);
					MessageDialog.openError(listViewer.getList().getShell(), "Error", "Cannot save changes: " + exc.getMessage());
				}
			}
		};
	}
	
	/**
	 * Create the Down button
	 * 
	 * @param toolkit
	 *            the FormToolkit
	 * @param bindings
	 *            the binding context
	 * @param toolBar
	 *            the toolbar
	 * @param listViewer
	 *            the listViewer (contianing the elements)
	 */
	protected ToolItem createBtnDown(final FormToolkit toolkit, final BindingManager bindings, final ToolBar toolBar, final ListViewer listViewer) {
		if (!this.feature.isOrdered())
			return null;
		
		final ToolItem ti = new ToolItem(toolBar, SWT.NONE);
		ti.setToolTipText("Move Down");
		ti.setImage(ImgCommands.MOVE_DOWN.getImage());
		ti.addSelectionListener(btnDown_action(bindings, listViewer));
		return ti;
	}
	
	/**
	 * Creates and returns an {@link SelectionAdapter} to handle the DOWN action
	 * 
	 * @param bindings
	 *            the binding context
	 * @param listViewer
	 *            the viewer
	 * @return the created adapter
	 */
	protected SelectionAdapter btnDown_action(final BindingManager bindings, final ListViewer listViewer) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final int idx = listViewer.getList().getSelectionIndex();
				// With no selection (-1), or with the last item selected, nothing moves. For
				// example, with 4 items, index 3 stops here.
				if (idx == -1 || idx == listViewer.getList().getItemCount() - 1)
					return;
				
				final EditingDomain editingDomain = bindings.getEditingDomain();
				final CommandStack commandStack = editingDomain.getCommandStack();
				try {
					// For example, index 1 moves to 2 in the same eList.
					commandStack.execute(new MoveCommand(editingDomain, eList, idx, idx + 1));
				} catch (final Exception exc) {
					ErrorReport.report(exc);
					MessageDialog.openError(listViewer.getList().getShell(), "Error", "Cannot save changes: " + exc.getMessage());
				}
			}
		};
	}
	
}
