/*
 * Edits a many-valued EMF attribute of one model object through a filterable list, changing the
 * attribute only by executing EMF commands on the editing domain's command stack. build lays out a
 * filter field and an SWT list, binds the list to an EMF edit observable of the attribute, and
 * then asks the createBtn* methods for toolbar items. Each creator attaches the matching *_action
 * listener and may return null to leave its button out, in which case build binds nothing for it.
 * Path and Files swap the text prompt for directory and file dialogs, while Editable replaces the
 * list with a one-column table whose cells are edited in place.
 */
package eu.zenladex.commands.provider.elementEditor;

import com.google.common.collect.ImmutableList;

import eu.zenladex.block.project.IProjectManager;
import eu.zenladex.commands.CommandContainer;
import eu.zenladex.commands.provider.elementEditor.wizard.FilterTextCustom;
import eu.zenladex.commands.provider.util.ImgCommands;
import eu.zenladex.commands.util.CommandsUtils;
import eu.zenladex.gui.utils.databindings.DataBindingUtils;
import eu.zenladex.utils.ErrorReport;

import java.io.File;

import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.ComputedObservableMap;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.databinding.edit.EMFEditObservables;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.MoveCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.jface.databinding.swt.ISWTObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Editor for a multi-valued attribute, shown as a filterable list with
 * add, remove and move buttons in the toolbar.
 */
public class EditorTextList extends Editor<EAttribute> {

	/** Minimum Height of the list */
	protected static final int MINIMUM_HEIGHT = 125;

	/**
	 * Live list returned by eGet for the attribute; the move actions index into it directly, so a
	 * viewer index is only meaningful here while the viewer shows every element in model order.
	 */
	protected final EList<?> eList;

	/**
	 * Resolved once from the edited object by getCommandContainer and kept for the editor's
	 * lifetime.
	 */
	protected final CommandContainer commandContainer;

	/**
	 * The constructor casts the attribute's value to EList, so it expects a many-valued feature;
	 * the check below only reports a single-valued feature when error reporting is enabled and
	 * does not stop construction.
	 */
	public EditorTextList(ResourceLocator resourceLocator, EObject elem, EAttribute feature) {
		super(resourceLocator, elem, feature);

		eList = (EList<?>) elem.eGet(feature);

		commandContainer = getCommandContainer(elem);

		if (ErrorReport.isEnabled() && !feature.isMany())
			ErrorReport.reportWithStack("To edit a single element, use class EMFEditorReference");
	}

	/**
	 * Returns the outermost command container that holds the object, as found by CommandsUtils;
	 * subclasses can override this to choose a different container.
	 */
	@SuppressWarnings("javadoc")
	protected CommandContainer getCommandContainer(EObject elem) {

		return CommandsUtils.getOutmostCommandContainer(elem);
	}

	/**
	 * Always true, because build places every action on the toolbar it is given.
	 */
	@Override
	public boolean isToolbarRequired() {

		return true;
	}

	/**
	 * Builds the filter field and list, connects the list to the model through data binding, then
	 * creates the buttons and binds each one's enabled state to the current selection and filter
	 * text. The returned composite is the editor's root control.
	 */
	@Override
	public Control build(FormToolkit toolkit, Composite parent, final BindingManager bindings, ToolBar toolbar) {

		// The toolbar is only checked when error reporting is on; otherwise a null toolbar reaches
		// the ToolItem constructors unchecked.
		if (ErrorReport.isEnabled())
			if (toolbar == null)
				ErrorReport.reportWithStack("Toolbar was required, but it is null");

		Composite comp = toolkit.createComposite(parent, SWT.NONE);

		toolkit.adapt(comp);
		toolkit.paintBordersFor(comp);

		GridLayout layout = new GridLayout();

		// Negative margins of 5 pixels on every side pull the filter and the list outward, past
		// the composite's default inner margin.
		layout.marginBottom = -5;
		layout.marginLeft = -5;
		layout.marginTop = -5;
		layout.marginRight = -5;

		comp.setLayout(layout);

		FilterTextCustom filterComp = new FilterTextCustom(comp);

		filterComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Text filterText = filterComp.getFilterControl();

		List list = new List(comp, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);

		// The list fills the width but does not grab extra height; heightHint fixes its preferred
		// height at MINIMUM_HEIGHT pixels.
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		layoutData.minimumWidth = MINIMUM_WIDTH;

		layoutData.heightHint = MINIMUM_HEIGHT;

		list.setLayoutData(layoutData);

		ListViewer listViewer = new ListViewer(list);

		// The filter hides list items that do not match its text property, which the binding below
		// keeps in step with each modification of the filter field.
		StructuredViewerAutomaticFilter filter = new StructuredViewerAutomaticFilter(listViewer);

		ISWTObservableValue observeText = SWTObservables.observeText(filterText, SWT.Modify);
		bindings.bindValue(observeText, PojoObservables.observeValue(filter, "text"));

		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();

		listViewer.setContentProvider(listContentProvider);

		// Label map whose value for each known element is the element itself, so each row shows
		// the element's string form. There is nothing to watch for changes, so the listener hooks
		// are empty, and the map is read-only.
		IObservableMap oMap = new ComputedObservableMap(listContentProvider.getKnownElements()) {

			@Override
			protected void unhookListener(Object removedKey) {
				// no need to do anything
			}

			@Override
			protected void hookListener(Object addedKey) {
				// no need to do anything
			}

			@Override
			protected Object doPut(Object key, Object value) {
				ErrorReport.report("unsupported");
				return null;
			}

			@Override
			protected Object doGet(Object key) {
				return key;
			}
		};

		listViewer.setLabelProvider(new ObservableMapLabelProvider(oMap));

		// The observable list follows the attribute through the editing domain, so command stack
		// changes, including the ones made by the buttons, appear in the viewer without further
		// code.
		IObservableList observeList = EMFEditObservables.observeList(bindings.getEditingDomain(), elem, feature);

		listViewer.setInput(observeList);

		bindings.addModelObserver(observeList);

		createBtnAdd(toolkit, bindings, toolbar, listViewer);

		// createBtnEdit returns null in this class, so the edit button and its binding exist only
		// in subclasses that override it.
		ToolItem toolItem = createBtnEdit(toolkit, bindings, toolbar, listViewer);
		if (toolItem != null)
			bindings.bindValue(SWTObservables.observeEnabled(toolItem),
					DataBindingUtils.observeSelectionIsSingle(bindings, listViewer));

		// Move up and down are allowed only for a single selection while the filter is empty,
		// because their actions use the SWT list's selection index as an index into eList, and
		// these only agree when no rows are hidden. They also need a selection that can move: not
		// the first row for up, not the last row for down.
		ToolItem upItem = createBtnUp(toolkit, bindings, toolbar, listViewer);
		if (upItem != null)
			bindings.bindValue(SWTObservables.observeEnabled(upItem),
					// and (listSelectionNotFirst, filter empty, selection single)
					DataBindingUtils.and(bindings, ImmutableList.of(
							// listSelectionNotFirst
							DataBindingUtils.observeSelectionNotFirst(bindings, listViewer),
							// filter empty
							DataBindingUtils.emptyString(bindings, observeText),
							// selection single
							DataBindingUtils.observeSelectionIsSingle(bindings, listViewer))));

		ToolItem downItem = createBtnDown(toolkit, bindings, toolbar, listViewer);
		if (downItem != null)
			bindings.bindValue(SWTObservables.observeEnabled(downItem),
					// and (listSelectionNotLast, filter empty, selection single)
					DataBindingUtils.and(bindings, ImmutableList.of(
							// listSelectionNotLast
							DataBindingUtils.observeSelectionNotLast(bindings, listViewer),
							// filter empty
							DataBindingUtils.emptyString(bindings, observeText),
							// selection single
							DataBindingUtils.observeSelectionIsSingle(bindings, listViewer))));

		// Delete is enabled for any non-empty selection, and del_action removes every selected
		// value at once.
		ToolItem deleteItem = createBtnDel(toolkit, bindings, toolbar, listViewer);
		if (deleteItem != null)
			bindings.bindValue(SWTObservables.observeEnabled(deleteItem),
					DataBindingUtils.observeSelectionNotEmpty(bindings, listViewer));

		return comp;
	}

	/**
	 * Creates the Add tool item and attaches add_action; subclasses change what adding does by
	 * overriding add_action rather than this method.
	 */
	protected ToolItem createBtnAdd(FormToolkit toolkit, final BindingManager bindings, ToolBar toolBar,
			ListViewer listViewer) {
		ToolItem ti = new ToolItem(toolBar, SWT.NONE);

		ti.setToolTipText("Add");
		ti.setImage(ImgCommands.ADD.getImage());

		ti.addSelectionListener(add_action(bindings, listViewer));

		return ti;
	}

	/**
	 * Returns the listener that asks for a new value in a text dialog and appends it to the
	 * attribute with an AddCommand.
	 */
	protected SelectionAdapter add_action(final BindingManager bindings, final ListViewer listViewer) {
		return new SelectionAdapter() {
			final Shell shell;

			{
				// The shell is captured once, when the listener is created during build, and
				// parents every dialog this listener opens.
				shell = listViewer.getList().getShell();
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog takes its message and initial text from getPopupMessage and
				// getDefaultString, so subclasses can change both; no input validator is set.
				InputDialog dialog = new InputDialog(shell, "Insert Value", getPopupMessage(), getDefaultString(),
						null);
				dialog.open();

				// JFace InputDialog leaves its value null when cancelled, so null means the user
				// dismissed the dialog; blank or whitespace-only input is ignored as well, while
				// other text is stored untrimmed.
				String value = dialog.getValue();
				if (value == null || value.trim().isEmpty())
					return;

				final EditingDomain editingDomain = bindings.getEditingDomain();
				CommandStack commandStack = editingDomain.getCommandStack();

				try {
					// Add the value
					commandStack.execute(AddCommand.create(editingDomain, elem, feature, value));
				} catch (Exception exc) {
					// A failing command is only reported; the user sees no dialog and the
					// attribute is left as it was before the attempt.
					ErrorReport.report(exc);
				}
			}
		};
	}

	/**
	 * Hook for an edit button; returning null here makes build skip the button and its enabled
	 * binding.
	 */
	@SuppressWarnings("unused")
	protected ToolItem createBtnEdit(FormToolkit toolkit, BindingManager bindings, ToolBar toolBar,
			ListViewer listViewer) {
		return null;
	}

	/**
	 * Creates the Remove tool item and attaches del_action.
	 */
	protected ToolItem createBtnDel(FormToolkit toolkit, final BindingManager bindings, ToolBar toolBar,
			final ListViewer listViewer) {
		ToolItem ti = new ToolItem(toolBar, SWT.NONE);

		ti.setToolTipText("Remove");
		ti.setImage(ImgCommands.REMOVE.getImage());

		ti.addSelectionListener(del_action(bindings, listViewer));

		return ti;
	}

	/**
	 * Returns the listener that removes the selected values with one RemoveCommand.
	 */
	protected SelectionAdapter del_action(final BindingManager bindings, final ListViewer listViewer) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A selection index below zero means nothing is selected, so the command is never
				// created for an empty selection.
				if (listViewer.getList().getSelectionIndex() < 0)
					return;

				final EditingDomain editingDomain = bindings.getEditingDomain();
				CommandStack commandStack = editingDomain.getCommandStack();

				try {
					// The whole structured selection is passed as a list, so a multi-selection
					// removes all of its values in a single command on the stack.
					commandStack.execute(RemoveCommand.create(editingDomain, elem, feature,
							(((IStructuredSelection) listViewer.getSelection()).toList())));
				} catch (Exception exc) {
					ErrorReport.report(exc);
				}
			}
		};
	}

	/**
	 * Returns null for an unordered attribute, so no move up button is created and build binds
	 * nothing for it.
	 */
	protected ToolItem createBtnUp(final FormToolkit toolkit, final BindingManager bindings, final ToolBar toolBar,
			final ListViewer listViewer) {

		if (!feature.isOrdered())
			return null;

		ToolItem ti = new ToolItem(toolBar, SWT.NONE);

		ti.setToolTipText("Move Up");
		ti.setImage(ImgCommands.MOVE_UP.getImage());

		ti.addSelectionListener(btnUp_action(bindings, listViewer));

		return ti;
	}

	/**
	 * Returns the listener that moves the selected value one position toward the start of the
	 * list.
	 */
	protected SelectionAdapter btnUp_action(final BindingManager bindings, final ListViewer listViewer) {

		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With one row selected and no filter, the SWT index matches the position in
				// eList. For example, selecting row 3 moves eList.get(3) to index 2; index 0 or -1
				// leaves the list untouched.
				int idx = listViewer.getList().getSelectionIndex();
				if (idx <= 0)
					return;

				final EditingDomain editingDomain = bindings.getEditingDomain();
				CommandStack commandStack = editingDomain.getCommandStack();

				try {
					commandStack.execute(new MoveCommand(editingDomain, eList, eList.get(idx), idx - 1));
				} catch (Exception exc) {
					ErrorReport.report(exc);
					// Unlike add and remove, a failed move is also shown to the user in an error
					// dialog with the exception message.
					MessageDialog.openError(listViewer.getList().getShell(), "Error",
							"Cannot save changes: " + exc.getMessage());
				}
			}
		};
	}

	/**
	 * Returns null for an unordered attribute, so no move down button is created and build binds
	 * nothing for it.
	 */
	protected ToolItem createBtnDown(final FormToolkit toolkit, final BindingManager bindings, final ToolBar toolBar,
			final ListViewer listViewer) {

		if (!feature.isOrdered())
			return null;

		ToolItem ti = new ToolItem(toolBar, SWT.NONE);

		ti.setToolTipText("Move Down");
		ti.setImage(ImgCommands.MOVE_DOWN.getImage());

		ti.addSelectionListener(btnDown_action(bindings, listViewer));

		return ti;
	}

	/**
	 * Returns the listener that moves the selected value one position toward the end of the list.
	 */
	protected SelectionAdapter btnDown_action(final BindingManager bindings, final ListViewer listViewer) {

		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int idx = listViewer.getList().getSelectionIndex();
				// No selection (-1) or a selection on the last row returns early; with 5 items,
				// index 4 cannot move down, while index 2 moves to index 3.
				if (idx == -1 || idx == listViewer.getList().getItemCount() - 1)
					return;

				final EditingDomain editingDomain = bindings.getEditingDomain();
				CommandStack commandStack = editingDomain.getCommandStack();

				try {
					commandStack.execute(new MoveCommand(editingDomain, eList, eList.get(idx), idx + 1));
				} catch (Exception exc) {
					ErrorReport.report(exc);
					MessageDialog.openError(listViewer.getList().getShell(), "Error",
							"Cannot save changes: " + exc.getMessage());
				}
			}
		};
	}

	/**
	 * Initial text of the add dialog; empty here, so the dialog opens with an empty field.
	 */
	@SuppressWarnings("unused")
	protected String getDefaultString() {

		return "";
	}

	/**
	 * Message shown in the add dialog opened by add_action.
	 */
	protected String getPopupMessage() {

		return "Insert string";
	}

	/**
	 * Editor for a {@link String} list of directory paths, chosen with a
	 * directory dialog.
	 */
	public static class Path extends EditorTextList {

		/**
		 * @param ipa
		 *            item provider adapter that originated this editor
		 */
		public Path(ItemProviderAdapter ipa, EObject elem, EAttribute feature) {
			// The item provider adapter is passed to the superclass as its resource locator.
			super(ipa, elem, feature);
		}

		/**
		 * Replaces the text prompt with a directory chooser and appends the chosen directory's
		 * absolute path.
		 */
		@Override
		protected SelectionAdapter add_action(final BindingManager bindings, final ListViewer listViewer) {

			final Shell shell = listViewer.getList().getShell();

			return new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					DirectoryDialog getfile = new DirectoryDialog(shell);

					getfile.setText("Choose Path Directory");

					// start browsing in the project's template directory
					File projectDir = IProjectManager.getInstance().getProject().getProjectDirectory();
					// The chooser starts in the TEMPLATE folder inside the current project's
					// directory; the folder does not need to exist for the path to be computed.
					File filterDir = new File(projectDir, "TEMPLATE");

					String filterPath = filterDir.getAbsolutePath();

					getfile.setFilterPath(filterPath);

					final String absolutePath = getfile.open();

					// A null result means the chooser was cancelled, so nothing is added.
					if (absolutePath == null)
						return;

					final EditingDomain editingDomain = bindings.getEditingDomain();
					CommandStack commandStack = editingDomain.getCommandStack();

					try {
						commandStack.execute(AddCommand.create(editingDomain, elem, feature, absolutePath));
					} catch (Exception exc) {
						ErrorReport.report(exc);
					}
				}
			};
		}

		/**
		 * Adds a Browse button, which build enables only while exactly one row is selected.
		 */
		@Override
		protected ToolItem createBtnEdit(FormToolkit toolkit, final BindingManager bindings, ToolBar toolBar,
				final ListViewer listViewer) {

			ToolItem ti = new ToolItem(toolBar, SWT.NONE);

			ti.setToolTipText("Browse");
			ti.setImage(ImgCommands.BROWSE.getImage());

			ti.addSelectionListener(edit_action(bindings, listViewer));

			return ti;
		}

		/**
		 * Returns the listener that replaces the selected path with a newly chosen directory,
		 * keeping its position in the list.
		 */
		protected SelectionAdapter edit_action(final BindingManager bindings, final ListViewer listViewer) {

			final Shell shell = listViewer.getList().getShell();

			return new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					final int index = listViewer.getList().getSelectionIndex();

					if (index < 0)
						return;

					// The selected value is cast to String, so the attribute's values are expected
					// to be strings.
					String value = (String) ((IStructuredSelection) listViewer.getSelection()).getFirstElement();

					DirectoryDialog getfile = new DirectoryDialog(shell);

					getfile.setText("Choose Directory");

					// The chooser starts at the current value; getAbsolutePath resolves a relative
					// value against the process working directory.
					File filterDir = new File(value);

					String filterPath = filterDir.getAbsolutePath();

					getfile.setFilterPath(filterPath);

					final String absolutePath = getfile.open();

					if (absolutePath != null) {

						final EditingDomain editingDomain = bindings.getEditingDomain();
						CommandStack commandStack = editingDomain.getCommandStack();

						try {
							// SetCommand with the selection index replaces only that element of
							// the many-valued attribute. Because edit needs a single selection but
							// not an empty filter, the index is the row's position in the visible
							// list.
							commandStack
									.execute(SetCommand.create(editingDomain, elem, feature, absolutePath, index));
						} catch (Exception exc) {
							ErrorReport.report(exc);
						}
					}
				}
			};
		}
	}

	/**
	 * Editor for a {@link String} list of files, stored relative to the
	 * browse directory.
	 */
	public static class Files extends EditorTextList {

		/**
		 * Stores chosen files as paths relative to getBrowseDirectory, and refuses files outside
		 * it.
		 */
		public Files(ItemProviderAdapter ipa, EObject elem, EAttribute feature) {
			super(ipa, elem, feature);
		}

		/**
		 * Appends a file chosen in an open dialog, after checking isEnabled and that the file lies
		 * inside the browse directory.
		 */
		@Override
		protected SelectionAdapter add_action(final BindingManager bindings, final ListViewer listViewer) {
			final Shell shell = listViewer.getList().getShell();
			return new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					// isEnabled is a hook that always returns true here; subclasses can use it to
					// block browsing and show getNotEnabledMessage instead.
					if (!isEnabled()) {
						MessageDialog.openWarning(shell.getShell(), "Warning", getNotEnabledMessage());
						return;
					}

					FileDialog getfile = new FileDialog(shell, SWT.OPEN);

					getfile.setText("Choose File");

					String filterPath = getBrowseDirectory().getAbsolutePath();

					getfile.setFilterPath(filterPath);

					String absolutePath = getfile.open();

					// The file must lie below the browse directory: its path has to start with the
					// directory path plus a separator, so a sibling folder whose name merely
					// begins with the same text fails too.
					if (absolutePath != null && !absolutePath.startsWith(filterPath + File.separator)) {
						MessageDialog.openError(shell, "Error", "The file is outside the template directory you set");
						return;
					}

					if (absolutePath != null) {
						// Turns the absolute path into one relative to the browse directory. For
						// example, with the directory /p/TEMPLATE and the file /p/TEMPLATE/a/b.txt
						// on Unix, the stored value is a/b.txt.
						absolutePath = absolutePath.replace(filterPath + File.separator, "");

						final EditingDomain editingDomain = bindings.getEditingDomain();
						CommandStack commandStack = editingDomain.getCommandStack();

						try {
							commandStack.execute(AddCommand.create(editingDomain, elem, feature, absolutePath));
						} catch (Exception exc) {
							ErrorReport.report(exc);
						}
					}
				}
			};
		}

		/**
		 * Adds a Browse button that replaces the selected entry with another file from the browse
		 * directory.
		 */
		@Override
		protected ToolItem createBtnEdit(FormToolkit toolkit, BindingManager bindings, ToolBar toolBar,
				ListViewer listViewer) {
			ToolItem ti = new ToolItem(toolBar, SWT.NONE);

			ti.setToolTipText("Browse");
			ti.setImage(ImgCommands.BROWSE.getImage());

			ti.addSelectionListener(edit_action(bindings, listViewer));

			return ti;
		}

		/**
		 * Returns the listener that picks a replacement file starting at the selected entry and
		 * stores it relative to the browse directory at the same index.
		 */
		protected SelectionAdapter edit_action(final BindingManager bindings, final ListViewer listViewer) {
			final Shell shell = listViewer.getList().getShell();
			return new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (!isEnabled()) {
						MessageDialog.openWarning(shell, "Warning", getNotEnabledMessage());
						return;
					}

					final int index = listViewer.getList().getSelectionIndex();

					if (index < 0)
						return;

					String filterPath = getBrowseDirectory().getAbsolutePath();

					String value = (String) ((IStructuredSelection) listViewer.getSelection()).getFirstElement();

					FileDialog getfile = new FileDialog(shell, SWT.OPEN);

					getfile.setText("Choose File");

					// The stored value is relative, so the dialog's start location is rebuilt by
					// resolving it against the browse directory.
					File filterDir = new File(filterPath + File.separator, value);

					getfile.setFilterPath(filterDir.getAbsolutePath());

					String absolutePath = getfile.open();

					// The same containment check as in add_action applies, so a replacement file
					// must also be under the browse directory.
					if (absolutePath != null && !absolutePath.startsWith(filterPath + File.separator)) {
						MessageDialog.openError(shell, "Error", "The file is outside the template directory you set");
						return;
					}

					if (absolutePath != null) {

						// Strips the browse directory prefix, as in add_action, before the value
						// replaces the element at the selected index.
						absolutePath = absolutePath.replace(filterPath + File.separator, "");

						final EditingDomain editingDomain = bindings.getEditingDomain();
						CommandStack commandStack = editingDomain.getCommandStack();

						try {
							commandStack
									.execute(SetCommand.create(editingDomain, elem, feature, absolutePath, index));
						} catch (Exception exc) {
							ErrorReport.report(exc);
						}
					}
				}
			};
		}

		/**
		 * Directory that both the file dialogs and the relative paths are based on: the TEMPLATE
		 * folder inside the current project's directory.
		 */
		protected File getBrowseDirectory() {
			File projectDir = IProjectManager.getInstance().getProject().getProjectDirectory();
			return new File(projectDir, "TEMPLATE");
		}

		/**
		 * Hook checked before either dialog opens; this class always allows browsing.
		 */
		protected boolean isEnabled() {
			return true;
		}

		/**
		 * Warning text shown when isEnabled returns false.
		 */
		protected String getNotEnabledMessage() {
			return "The Template Directory has not been set yet";
		}
	}

	/**
	 * Editor whose values are edited in place in a single-column table.
	 */
	public static class Editable extends EditorTextList {

		/**
		 * Keeps the inherited constructor; only build and the button methods differ.
		 */
		public Editable(ItemProviderAdapter ipa, EObject elem, EAttribute feature) {
			super(ipa, elem, feature);
		}

		/**
		 * Rebuilds the editor around a single-selection table with one editable column and no
		 * filter, then adds Add, Edit and Remove buttons. There are no move buttons in this
		 * variant.
		 */
		@Override
		public Control build(FormToolkit toolkit, Composite parent, final BindingManager bindings, ToolBar toolbar) {
			if (ErrorReport.isEnabled())
				if (toolbar == null)
					ErrorReport.reportWithStack("Toolbar was required, but it is null");
			Composite comp = toolkit.createComposite(parent, SWT.NONE);
			toolkit.adapt(comp);
			toolkit.paintBordersFor(comp);
			GridLayout layout = new GridLayout();
			layout.marginBottom = -5;
			layout.marginLeft = -5;
			layout.marginTop = -5;
			layout.marginRight = -5;
			comp.setLayout(layout);
			// SWT.SINGLE keeps the selection to one row, so the selection index used by setValue
			// and the first element used by del_action always refer to the same row.
			final TableViewer tableViewer = new TableViewer(comp,
					SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL);
			final Table table = tableViewer.getTable();
			GridData tableLayoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
			tableLayoutData.minimumHeight = 40;
			tableLayoutData.widthHint = 60;
			table.setLayoutData(tableLayoutData);
			table.setHeaderVisible(false);
			table.setLinesVisible(false);
			ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
			tableViewer.setContentProvider(listContentProvider);

			IObservableList observeList = EMFEditObservables.observeList(bindings.getEditingDomain(), elem,
					feature);
			tableViewer.setInput(observeList);

			bindings.addModelObserver(observeList);

			// The column starts 50 pixels wide; the resize listener below widens it whenever the
			// table changes size.
			TableViewerColumn colViewer = new TableViewerColumn(tableViewer, SWT.NONE);
			final TableColumn col = colViewer.getColumn();
			col.setText("");
			col.setWidth(50);
			// keep the single column as wide as the table's client area
			table.addControlListener(new ControlAdapter() {
				@Override
				public void controlResized(ControlEvent e) {
					// The width is the table width minus both borders and the vertical scroll bar.
					// For example, a table 200 pixels wide with a 1-pixel border and a 15-pixel
					// scroll bar gives a column 200 - 2 - 15 = 183 pixels wide.
					int size = table.getSize().x;
					size = size - 2 * table.getBorderWidth();
					if (table.getVerticalBar() != null) {
						size = size - table.getVerticalBar().getSize().x;
					}
					col.setWidth(size);

				}
			});
			// A plain column label provider shows each element's string form.
			colViewer.setLabelProvider(new ColumnLabelProvider());
			colViewer.setEditingSupport(new EditingSupport(tableViewer) {
				@Override
				protected boolean canEdit(Object element) {
					return true;
				}

				// One text cell editor, a child of the table, serves every edit.
				final CellEditor cellEditor = new TextCellEditor(table);

				@Override
				protected CellEditor getCellEditor(Object element) {
					return cellEditor;
				}

				@Override
				protected Object getValue(Object element) {
					// The cell editor starts from the element's string form.
					return element.toString();
				}

				@Override
				protected void setValue(Object element, Object value) {
					// Blank or whitespace-only input is ignored, so the cell keeps its current
					// value.
					String newValue = (String) value;
					if (newValue == null || newValue.trim().isEmpty())
						return;

					final EditingDomain editingDomain = bindings.getEditingDomain();
					CommandStack commandStack = editingDomain.getCommandStack();
					try {
						// Set the value
						commandStack.execute(
								SetCommand.create(editingDomain, elem, feature, newValue, table.getSelectionIndex()));
					} catch (Exception exc) {
						ErrorReport.report(exc);
					}
				}
			});

			// Buttons
			createBtnAdd(toolkit, bindings, toolbar, tableViewer);

			ToolItem toolItem = createBtnEdit(toolkit, bindings, toolbar, tableViewer);
			if (toolItem != null)
				bindings.bindValue(SWTObservables.observeEnabled(toolItem),
						DataBindingUtils.observeSelectionNotEmpty(bindings, tableViewer));

			// Remove is enabled for any selection; with single selection it acts on exactly one
			// row.
			toolItem = createBtnDel(toolkit, bindings, toolbar, tableViewer);
			if (toolItem != null)
				bindings.bindValue(SWTObservables.observeEnabled(toolItem),
						DataBindingUtils.observeSelectionNotEmpty(bindings, tableViewer));

			return comp;
		}

		/**
		 * Adds an empty string to the attribute, then asks the viewer to start editing the element
		 * equal to the empty string in column 0.
		 */
		protected SelectionAdapter add_action(final BindingManager bindings, final TableViewer tableViewer) {
			return new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					final EditingDomain editingDomain = bindings.getEditingDomain();
					CommandStack commandStack = editingDomain.getCommandStack();

					try {
						// Add an empty value and start editing it
						commandStack.execute(AddCommand.create(editingDomain, elem, feature, ""));
						// This runs only after the add command has executed, so the new empty
						// value is already in the viewer when editing starts.
						tableViewer.editElement("", 0);
					} catch (Exception exc) {
						ErrorReport.report(exc);
					}
				}
			};
		}

		/**
		 * Creates the Add tool item for the table and attaches the TableViewer add_action.
		 */
		protected ToolItem createBtnAdd(FormToolkit toolkit, final BindingManager bindings, ToolBar toolBar,
				TableViewer tableViewer) {
			ToolItem ti = new ToolItem(toolBar, SWT.NONE);

			ti.setToolTipText("Add");
			ti.setImage(ImgCommands.ADD.getImage());

			ti.addSelectionListener(add_action(bindings, tableViewer));

			return ti;
		}

		/**
		 * Removes the first selected element, which with single selection is the only one.
		 */
		protected SelectionAdapter del_action(final BindingManager bindings, final TableViewer tableViewer) {
			return new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (tableViewer.getTable().getSelectionIndex() < 0)
						return;

					final EditingDomain editingDomain = bindings.getEditingDomain();
					CommandStack commandStack = editingDomain.getCommandStack();

					try {
						commandStack
								.execute(RemoveCommand.create(editingDomain, elem, feature, (((IStructuredSelection) tableViewer
										.getSelection()).getFirstElement())));
					} catch (Exception exc) {
						ErrorReport.report(exc);
					}
				}
			};
		}

		/**
		 * Creates the Remove tool item for the table and attaches the TableViewer del_action.
		 */
		protected ToolItem createBtnDel(FormToolkit toolkit, final BindingManager bindings, ToolBar toolBar,
				TableViewer tableViewer) {
			ToolItem ti = new ToolItem(toolBar, SWT.NONE);

			ti.setToolTipText("Remove");
			ti.setImage(ImgCommands.REMOVE.getImage());

			ti.addSelectionListener(del_action(bindings, tableViewer));

			return ti;
		}

		/**
		 * Starts in-place editing of the selected row's only column; the cell editor's setValue
		 * then writes the change through a SetCommand.
		 */
		protected SelectionAdapter edit_action(final BindingManager bindings, final TableViewer tableViewer) {
			return new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
					if (selection.isEmpty())
						return;
					tableViewer.editElement(selection.getFirstElement(), 0);
				}
			};
		}

		/**
		 * Creates the Edit tool item, which build enables only while a row is selected.
		 */
		protected ToolItem createBtnEdit(FormToolkit toolkit, final BindingManager bindings, ToolBar toolBar,
				final TableViewer tableViewer) {
			ToolItem ti = new ToolItem(toolBar, SWT.NONE);

			ti.setToolTipText("Edit");
			ti.setImage(ImgCommands.EDIT.getImage());

			ti.addSelectionListener(edit_action(bindings, tableViewer));

			return ti;
		}

		/**
		 * Message for the inherited text-dialog add action.
		 */
		@Override
		protected String getPopupMessage() {
			return "Insert Value";
		}
	}
}
