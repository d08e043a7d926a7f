/*
 * Edits a many-valued attribute whose entries are DoubleArray rows, shown as a table with one
 * column per Command. Subclasses name the list of commands through getColsEObject and
 * getColsFeature. build creates the table and puts an EMF adapter on the owner of that list, so
 * adding or removing commands rebuilds the columns through createColumns. It also adds toolbar
 * items that import, add, remove and clear rows. Each cell reads and writes one index of a row,
 * and an edit replaces the whole row with a changed copy. Every change goes through the editing
 * domain's command stack, and a failing command is reported and shown in an error dialog.
 */
package eu.zenladex.commands.provider.elementEditor;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.datatypes.DoubleArray;
import eu.zenladex.commands.provider.elementEditor.utils.DoubleArrayValueProperty;
import eu.zenladex.commands.provider.util.ImgCommands;
import eu.zenladex.commands.util.CommandsUtils;
import eu.zenladex.gui.providers.AbstractProvider;
import eu.zenladex.gui.providers.ColumnDataProvider;
import eu.zenladex.gui.utils.databindings.DataBindingUtils;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.LambdaUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.property.value.IValueProperty;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.databinding.edit.EMFEditObservables;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.CellEditorProperties;
import org.eclipse.jface.databinding.viewers.ObservableValueEditingSupport;
import org.eclipse.jface.databinding.viewers.ViewerSupport;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class EditorDoubleArray extends Editor<EAttribute> {
	public EditorDoubleArray(final ResourceLocator resourceLocator, final EObject elem, final EAttribute feature) {
		super(resourceLocator, elem, feature);
	}

	@Override
	public boolean isToolbarRequired() {
		// build needs the toolbar to hold its import, add, remove and clear items.
		return true;
	}

	private void createColumns(BindingManager bindings, EObject keyEObject, EReference keyFeature, final TableViewer tableViewer) {
		// Remove old columns
		for (TableColumn column : tableViewer.getTable().getColumns()) {
			// Disposing a column also disposes its cell editor, through the dispose listener added
			// when the column was made.
			column.dispose();
		}

		// Create the columns
		IObservableList model = EMFEditObservables.observeList(bindings.getEditingDomain(), this.elem, this.feature);
		@SuppressWarnings("unchecked")
		EList<Command> vars = (EList<Command>) keyEObject.eGet(keyFeature);
		// One property per command, at the same index, so column i shows entry i of every row.
		IValueProperty[] properties = new IValueProperty[vars.size()];
		for (int i = 0; i < vars.size(); i++) {
			int pos = i; // effectively final copy for the inner classes
			Command command = vars.get(i);
			properties[i] = new DoubleArrayValueProperty(this.elem, this.feature, i);

			TableViewerColumn col = new TableViewerColumn(tableViewer, SWT.NONE);
			col.getColumn().setWidth(100);
			col.getColumn().setText(CommandsUtils.commandToString(command));

			// Editing goes through the binding context, so a committed cell value is pushed into
			// the observable built by doCreateElementObservable.
			col.setEditingSupport(new ObservableValueEditingSupport(tableViewer, bindings.getBindingContext()) {
				final CellEditor cellEditor = new TextCellEditor(tableViewer.getTable());
				{
					// The cell editor goes with its column when the columns are rebuilt.
					col.getColumn().addDisposeListener(e -> this.cellEditor.dispose());
				}
				final IValueProperty cellObservable = CellEditorProperties.control().value(WidgetProperties.text(SWT.Modify));

				@Override
				protected boolean canEdit(Object element) {
					return true;
				}

				@Override
				protected CellEditor getCellEditor(Object element) {
					return this.cellEditor;
				}

				@Override
				protected IObservableValue doCreateCellEditorObservable(CellEditor cellEditor) {
					return this.cellObservable.observe(cellEditor);
				}

				@Override
				protected IObservableValue doCreateElementObservable(Object element, ViewerCell cell) {
					// The row's position is looked up once, when editing starts, and reused for
					// the write; a row no longer in the list yields null.
					int idx = model.indexOf(element);
					if (idx < 0) {
						ErrorReport.report("Cannot find the element being edited");
						return null;
					}
					// The array is captured here, so the observable works on the row as it was
					// when editing started.
					double[] doubleElem = ((DoubleArray)element).getValue();
					return new AbstractObservableValue() {
						@Override
						public Object getValueType() {
							return Double.class;
						}

						@Override
						protected Object doGetValue() {
							// A row shorter than the column count shows NaN in the missing cells:
							// the row [1.0, 2.0] shows NaN in column 2.
							if (pos < doubleElem.length)
								return doubleElem[pos];
							return Double.NaN;
						}

						@Override
						protected void doSetValue(Object value) {
							// Writes past the row's end are ignored. Otherwise the row is copied:
							// setting column 1 of [1.0, 2.0] to 5.0 puts a new row [1.0, 5.0] at
							// the same index and leaves the old array untouched.
							if (pos < doubleElem.length) {
								double[] newElement = doubleElem.clone();
								newElement[pos] = (Double)value;
								model.set(idx, new DoubleArray(newElement));
							}
						}
					};
				}
			});
		}

		// Bind data
		ViewerSupport.bind(tableViewer, model, properties);
	}

	/**
	 * Owner of the list of commands that names the columns; a null result stops build after the
	 * bare table is made.
	 */
	protected abstract EObject getColsEObject();
	/**
	 * Called before getColsEObject's result is checked, so it may receive null.
	 */
	protected abstract EReference getColsFeature(EObject colsEObject);

	@Override
	public Control build(final FormToolkit toolkit, final Composite parent, final BindingManager bindings, ToolBar toolbar) {
		if (ErrorReport.isEnabled() && (toolbar == null)) {
			ErrorReport.reportWithStack("Toolbar was required, but it is null");
		}

		// Create the composite
		final Composite comp = toolkit.createComposite(parent, SWT.NONE);
		toolkit.adapt(comp);
		toolkit.paintBordersFor(comp);
		final GridLayout layout = new GridLayout();
		// The negative margins offset GridLayout's default 5-pixel margin, so the table reaches
		// the composite's edges.
		layout.marginBottom = -5;
		layout.marginLeft = -5;
		layout.marginTop = -5;
		layout.marginRight = -5;
		comp.setLayout(layout);

		// Create the table
		final Table table = toolkit.createTable(comp, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// The table is enabled only while the editor's enabled observable allows it.
		bindControlEnabled(bindings, table);
		
		final GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		layoutData.minimumWidth = 150;
		layoutData.widthHint = 150;
		// The hints give the table a starting size of 150 by 150 pixels; only horizontal grab is
		// set, so it may widen but does not take extra height.
		layoutData.heightHint = 150;
		table.setLayoutData(layoutData);

		// Create a listener for the columns
		final TableViewer tableViewer = new TableViewer(table);
		EObject colsEObject = getColsEObject();
		EReference colsFeature = getColsFeature(colsEObject);
		// On an invalid column source the bare table is returned instead of comp, with no columns,
		// listener or toolbar items.
		if (colsEObject == null) {
			ErrorReport.report("Invalid Key Object");
			return table;
		}
		if (colsFeature == null) {
			ErrorReport.report("Invalid Key feature");
			return table;
		}
		AdapterImpl adapter = new AdapterImpl() {
			@Override
			public void notifyChanged(Notification msg) {
				// Only additions and removals in the command list rebuild the columns; other
				// features and event types such as SET or MOVE leave them as they are.
				if (msg.getFeature() == colsFeature) {
					final int type = msg.getEventType();
					if (type == Notification.ADD || type == Notification.ADD_MANY || type == Notification.REMOVE || type == Notification.REMOVE_MANY) {
						createColumns(bindings, colsEObject, colsFeature, tableViewer);
					}
				}
			}
		};
		colsEObject.eAdapters().add(adapter);
		tableViewer.getTable().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Removing the adapter on disposal stops the owner from rebuilding columns of a
				// disposed viewer.
				colsEObject.eAdapters().remove(adapter);
			}
		});
		// Builds the first set of columns; later rebuilds come from the adapter.
		createColumns(bindings, colsEObject, colsFeature, tableViewer);

		// Create the buttons
		createBtnImport(toolkit, bindings, toolbar, (EList<?>)colsEObject.eGet(colsFeature), tableViewer);
		createBtnAdd(toolkit, bindings, toolbar, (EList<?>)colsEObject.eGet(colsFeature), tableViewer);
		ToolItem toolItem = createBtnDel(toolkit, bindings, toolbar, tableViewer);
		if (toolItem != null) {
			// Remove is enabled only while the viewer has a selection.
			bindings.bindValue(SWTObservables.observeEnabled(toolItem), DataBindingUtils.observeSelectionNotEmpty(bindings, tableViewer));
		}
		createBtnClear(toolkit, bindings, toolbar, tableViewer);

		return comp;
	}

	protected ToolItem createBtnAdd(final FormToolkit toolkit, final BindingManager bindings, final ToolBar toolBar, final EList<?> baseList, final TableViewer tableViewer) {
		final ToolItem ti = new ToolItem(toolBar, SWT.NONE);
		ti.setToolTipText("Add");
		ti.setImage(ImgCommands.ADD.getImage());
		ti.addSelectionListener(add_action(bindings, baseList, tableViewer));
		return ti;
	}

	protected SelectionAdapter add_action(final BindingManager bindings, final EList<?> baseList, final TableViewer tableViewer) {
		return new SelectionAdapter() {
			final Shell shell = tableViewer.getTable().getShell();

			@Override
			public void widgetSelected(SelectionEvent e) {
				final EditingDomain editingDomain = bindings.getEditingDomain();
				final CommandStack commandStack = editingDomain.getCommandStack();
				try {
					// AddCommand appends the row through the editing domain, so the addition can
					// be undone on its command stack.
					commandStack.execute(AddCommand.create(
							editingDomain,
							EditorDoubleArray.this.elem,
							EditorDoubleArray.this.feature,
							new DoubleArray(new double[baseList.size()])
								));
				} catch (Exception exc) {
					ErrorReport.report(exc);
					MessageDialog.openError(this.shell, "Error", "Cannot save changes: "+exc.getMessage());
				}
			}
		};
	}

	protected void createBtnImport(final FormToolkit toolkit, final BindingManager bindings, final ToolBar toolBar, final EList<?> baseList, final TableViewer tableViewer) {
		final Shell shell = tableViewer.getTable().getShell();
		// One toolbar item per registered ColumnDataProvider, each showing the provider's name and
		// icon.
		for (ColumnDataProvider p : AbstractProvider.getProviders(ColumnDataProvider.class)) {
			ToolItem ti = new ToolItem(toolBar, SWT.NONE);
			ti.setToolTipText(p.getName());
			ti.setImage(p.getIcon());
			ti.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					final EditingDomain editingDomain = bindings.getEditingDomain();
					final CommandStack commandStack = editingDomain.getCommandStack();

					// The column names at the time of the import. Entries that are not Commands are
					// skipped and duplicate names are collapsed. The list may therefore be shorter
					// than the column count.
					final List<String> colNames = baseList.stream().flatMap(LambdaUtils.instanceOf(Command.class)).map(CommandsUtils::commandToString).distinct().collect(Collectors.toList());
					final List<double[]> data = p.importFrom(colNames);
					// A null or empty import adds nothing and shows no message.
					if ((data == null) || data.isEmpty())
						return;
					final List<DoubleArray> values = data.stream().map(DoubleArray::new).collect(Collectors.toList());
					try {
						// All imported rows are added with one command, so a single undo removes
						// the whole import.
						commandStack.execute(AddCommand.create(
								editingDomain,
								EditorDoubleArray.this.elem,
								EditorDoubleArray.this.feature,
								values
									));
					} catch (Exception exc) {
						ErrorReport.report(exc);
						MessageDialog.openError(shell, "Error", "Cannot save changes: "+exc.getMessage());
					}
				}
			});
		}
	}

	protected ToolItem createBtnDel(final FormToolkit toolkit, final BindingManager bindings, final ToolBar toolBar, final TableViewer tableViewer) {
		final ToolItem ti = new ToolItem(toolBar, SWT.NONE);
		ti.setToolTipText("Remove");
		ti.setImage(ImgCommands.REMOVE.getImage());
		ti.addSelectionListener(del_action(bindings, tableViewer));
		return ti;
	}

	protected SelectionAdapter del_action(final BindingManager bindings, final TableViewer tableViewer) {
		return new SelectionAdapter() {
			final Shell shell = tableViewer.getTable().getShell();

			@Override
			public void widgetSelected(SelectionEvent e) {
				// With nothing selected the click does nothing.
				if (tableViewer.getTable().getSelectionIndex() < 0)
					return;
				final EditingDomain editingDomain = bindings.getEditingDomain();
				final CommandStack commandStack = editingDomain.getCommandStack();
				try {
					// Only the first selected row is removed, even when the table has several rows
					// selected.
					commandStack.execute(RemoveCommand.create(
							editingDomain,
							EditorDoubleArray.this.elem,
							EditorDoubleArray.this.feature,
							((IStructuredSelection)tableViewer.getSelection()).getFirstElement()
								));
				} catch (Exception exc) {
					ErrorReport.report(exc);
					MessageDialog.openError(this.shell, "Error", "Cannot save changes: "+exc.getMessage());
				}
			}
		};
	}

	protected ToolItem createBtnClear(final FormToolkit toolkit, final BindingManager bindings, final ToolBar toolBar, final TableViewer tableViewer) {
		final ToolItem ti = new ToolItem(toolBar, SWT.NONE);
		ti.setToolTipText("Clear");
		ti.setImage(ImgCommands.RESET.getImage());
		ti.addSelectionListener(clear_action(bindings, tableViewer));
		return ti;
	}

	protected SelectionAdapter clear_action(final BindingManager bindings, final TableViewer tableViewer) {
		return new SelectionAdapter() {
			final Shell shell = tableViewer.getTable().getShell();

			@Override
			public void widgetSelected(SelectionEvent e) {
				final TransactionalEditingDomain editingDomain = bindings.getEditingDomain();
				final CommandStack commandStack = editingDomain.getCommandStack();
				try {
					// The list is changed directly inside a RecordingCommand, which the
					// transactional editing domain needs for such changes; the recorded clear is
					// one command on the stack.
					commandStack.execute(new RecordingCommand(editingDomain) {
						@Override
						protected void doExecute() {
							final EList<?> list = (EList<?>)EditorDoubleArray.this.elem.eGet(EditorDoubleArray.this.feature);
							// A null list is skipped.
							if (list != null)
								list.clear();
						}
					});
				} catch (Exception exc) {
					ErrorReport.report(exc);
					MessageDialog.openError(this.shell, "Error", "Cannot save changes: "+exc.getMessage());
				}
			}
		};
	}
}
