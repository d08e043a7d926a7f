/*
 * Exercises table helpers on Ui's Thing and Kernel types inside Ui.run. The helpers are observable
 * maps keyed by class, label providers built on them, a comparator switched by column clicks,
 * editing supports that change cells through the command stack, and validation shown as messages,
 * tool tips and field decorations. A static block registers an item-provider factory for Ui's
 * package in the global adapter-factory registry, so label lookups give an image for Things. Each
 * test builds its own shell and viewer and checks item texts, model values and the stack's undo
 * state.
 */
package eu.zenladex.commands.provider.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableSetMultimap;

import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.KernelStatus;
import eu.zenladex.commands.provider.elementEditor.wizard.Ui;
import eu.zenladex.commands.provider.elementEditor.wizard.Ui.Kernel;
import eu.zenladex.commands.provider.elementEditor.wizard.Ui.Thing;
import eu.zenladex.commands.provider.util.SortingSelectionAdapter.TableSortingSelectionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.observable.set.WritableSet;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.databinding.EMFObservables;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** The table helpers: observable maps, label providers, sorting, cell editing, validation messages. */
class TableHelpersTest {
	/**
	 * Short form for the name attribute that every named element inherits.
	 */
	static final EAttribute NAME = CommandsPackage.Literals.NAMED_ELEMENT__NAME;

	static {
		// the calling plug-in's item provider for its package gives the image
		((ComposedAdapterFactory.Descriptor.Registry.Impl) ComposedAdapterFactory.Descriptor.Registry.INSTANCE).put(
				List.of(Ui.THING.getEPackage().getNsURI(), IItemLabelProvider.class.getName()),
				(ComposedAdapterFactory.Descriptor) () -> new AdapterFactoryImpl() {
					// Claims both the label-provider interface and Ui's package, so a composed
					// lookup by either type reaches this factory.
					@Override
					public boolean isFactoryForType(Object type) {
						return type == IItemLabelProvider.class || type == Ui.THING.getEPackage();
					}

					// A new provider per target; nothing is cached here.
					@Override
					protected Adapter createAdapter(Notifier target) {
						return new ImageItemProvider(this);
					}
				});
	}

	/**
	 * Only the image is overridden; text comes from ItemProviderAdapter's default behaviour.
	 */
	static class ImageItemProvider extends ItemProviderAdapter implements IItemLabelProvider {
		ImageItemProvider(AdapterFactory factory) {
			super(factory);
		}

		@Override
		public Object getImage(Object object) {
			// Every object gets the same EDIT image, which the first test compares against column
			// 0.
			return ImgCommands.EDIT.getImage();
		}
	}

	/** A styled label provider as a caller subclasses it, reading its bold styler's font. */
	static class Bold extends StyledObservableMapLabelProvider {
		Bold(WritableSet elems, DynamicObservableMap map) {
			super(elems, map);
		}

		/**
		 * Reads the font behind the protected BOLD_STYLER by styling a sample string and taking
		 * its first range's font.
		 */
		Font font() {
			return new StyledString("bold", BOLD_STYLER).getStyleRanges()[0].font;
		}
	}

	/**
	 * Two columns are created before the label provider and input, so each item gets a text and
	 * image for column 0 and column 1.
	 */
	private static TableViewer table(Shell shell, IBaseLabelProvider labels, List<?> input) {
		TableViewer viewer = new TableViewer(shell);
		new TableColumn(viewer.getTable(), SWT.NONE);
		new TableColumn(viewer.getTable(), SWT.NONE);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(labels);
		viewer.setInput(input);
		return viewer;
	}

	/**
	 * Texts are taken in displayed order, so sorting shows up directly in the returned list.
	 */
	private static List<String> column(TableViewer viewer, int i) {
		return Arrays.stream(viewer.getTable().getItems()).map(item -> item.getText(i)).collect(Collectors.toList());
	}

	@Test
	void mapsAndLabelProvidersFollowTheModelAndColumnsSort() throws Exception {
		Ui.run(() -> {
			// Variable and element names differ on purpose: a is named "b", b is "A", c has no
			// name. Counts 1, 3, 2 make name order and count order differ.
			Thing a = new Thing("b", 1), b = new Thing("A", 3), c = new Thing(null, 2);
			WritableSet elems = new WritableSet(List.of(a, b, c), null);
			DynamicObservableMap names = new DynamicObservableMap(elems, Map.of(Ui.THING, NAME));
			// Two features per class are combined by doGetFrom, so a shows as "b:1" and the
			// unnamed c as "null:2".
			DynamicObservableMap2 both = new DynamicObservableMap2(elems, ImmutableSetMultimap.of(Ui.THING, NAME, Ui.THING, Ui.COUNT)) {
				@Override
				protected Object doGetFrom(EClass type, Map<EStructuralFeature, Object> values) {
					return values.get(NAME) + ":" + values.get(Ui.COUNT);
				}
			};
			List<Object> changes = new ArrayList<>();
			// Records a's old and new value on each change of the names map.
			names.addMapChangeListener(e -> changes.add("name " + e.diff.getOldValue(a) + ">" + e.diff.getNewValue(a)));
			both.addMapChangeListener(e -> changes.add("both " + e.diff.getNewValue(a)));
			Shell shell = new Shell();
			TableViewer viewer = table(shell, new MyObservableMapLabelProvider(elems, names, both), List.of(a, b, c));
			// Sorting starts on NAME; the listener below switches it to COUNT on a click of the
			// second column.
			SortingComparator sorting = new SortingComparator(NAME);
			viewer.setComparator(sorting);
			TableColumn countColumn = viewer.getTable().getColumn(1);
			countColumn.addSelectionListener(new TableSortingSelectionAdapter(Ui.COUNT, sorting, countColumn, viewer));

			// names case-insensitively, a null name last
			assertEquals(List.of("A", "b", ""), column(viewer, 0));
			TableItem first = viewer.getTable().getItem(0);
			// Column 0 gets the registered image and column 1 none.
			assertEquals(Arrays.asList(ImgCommands.EDIT.getImage(), null), Arrays.asList(first.getImage(0), first.getImage(1)));
			// The first click sorts by count ascending (1, 2, 3); the second click below reverses
			// it.
			countColumn.notifyListeners(SWT.Selection, new Event());
			assertEquals(List.of("b:1", "null:2", "A:3"), column(viewer, 1));
			countColumn.notifyListeners(SWT.Selection, new Event());
			assertEquals(List.of("A:3", "null:2", "b:1"), column(viewer, 1));

			// The maps follow the model without any viewer call. names reports one change; both
			// reports one per feature with the raw new value ("x", then 0), not the combined
			// "x:1".
			a.setName("x");
			a.eSet(Ui.COUNT, 0);
			assertEquals(List.of("name b>x", "both x", "both 0"), changes);
			// The label is updated to "x:0" in place, and descending count order still holds.
			assertEquals(List.of("A:3", "null:2", "x:0"), column(viewer, 1));
			// put on the names map writes through to the model and returns the previous value "A".
			assertEquals("A", names.put(b, "B"));
			assertEquals("B", b.getName());
			// The combined map cannot be written.
			assertThrows(UnsupportedOperationException.class, () -> both.put(b, "C"));

			Bold bold = new Bold(elems, names);
			TableViewer styled = table(shell, bold, List.of(a));
			// The styled provider also follows the model, showing "y" at once.
			a.setName("y");
			assertEquals(List.of("y"), column(styled, 0));
			Font font = bold.font();
			assertTrue((font.getFontData()[0].getStyle() & SWT.BOLD) != 0);
			shell.dispose();
			// The bold font is disposed together with the shell.
			assertTrue(font.isDisposed());
		});
	}

	@Test
	void cellsAreEditedThroughTheCommandStack() throws Exception {
		Ui.run(() -> {
			// locked sits in a kernel that is then submitted, so canEdit(locked) is false below.
			Thing a = new Thing("a", 1), b = new Thing("b", 2), locked = new Thing("l", 0);
			Kernel k = new Kernel();
			Ui.exec(() -> {
				Ui.model.getCommands().addAll(List.of(a, b, k));
				k.getCommands().add(locked);
				k.setStatus(KernelStatus.SUBMITTED);
			});
			TableViewer viewer = new TableViewer(new Shell());
			IEditingDomainProvider domain = () -> Ui.ed;
			CommandStack stack = Ui.ed.getCommandStack();
			IntegerEditingSupport count = new IntegerEditingSupport(domain, viewer, Ui.COUNT);
			// The integer support gives the count as the string "1".
			assertEquals(List.of("1", true, false), List.of(count.getValue(a), count.canEdit(a), count.canEdit(locked)));
			count.setValue(a, "7");
			// A null name is stored as the empty string, as the assertion shows.
			new TextEditingSupport(domain, viewer, NAME).setValue(a, null);
			assertEquals(List.of("", 7), List.of(a.getName(), a.eGet(Ui.COUNT)));
			// Each setValue ran its own command, so two undos restore both values.
			stack.undo();
			stack.undo();
			assertEquals(List.of("a", 1), List.of(a.getName(), a.eGet(Ui.COUNT)));

			NameEditSupport names = new NameEditSupport(domain, viewer);
			names.setValue(b, "a"); // taken: refused, nothing done
			assertEquals("b", b.getName());
			// The domain here is a plain AdapterFactoryEditingDomain over the shared adapter
			// factory, not the transactional one.
			new NameEditSupport(() -> new AdapterFactoryEditingDomain(DefaultAdapterFactory.adapterFactory, new BasicCommandStack()), viewer).setValue(b, "a");
			assertEquals("b", b.getName()); // also where the stack does not roll back
			names.setValue(b, "c");
			// The rename runs as a command labelled "Rename b to c".
			assertEquals(List.of("c", "Rename b to c"), List.of(b.getName(), stack.getUndoCommand().getLabel()));
			stack.undo();
			assertEquals("b", b.getName());

			stack.execute(new NotUndoableCommmand(SetCommand.create(Ui.ed, b, Ui.COUNT, 9)));
			assertEquals(9, b.eGet(Ui.COUNT));
			// After the wrapped command, nothing on the stack can be undone, not even the setup
			// command executed earlier.
			assertFalse(stack.canUndo());

			// an unnamed element opens as an empty cell, and the typed name is applied
			Thing unnamed = new Thing(null, 0);
			Ui.exec(() -> Ui.model.getCommands().add(unnamed));
			// A real column with the name support lets editElement open a cell editor in column 0.
			TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
			column.setLabelProvider(new ColumnLabelProvider());
			column.setEditingSupport(names);
			viewer.setContentProvider(ArrayContentProvider.getInstance());
			viewer.setInput(List.of(unnamed));
			viewer.editElement(unnamed, 0);
			// The cell editor's Text is a child of the table while editing.
			Text cell = Ui.find(viewer.getTable(), Text.class).get(0);
			assertEquals("", cell.getText());
			cell.setText("named");
			// DefaultSelection, as sent by Enter, applies the typed value.
			cell.notifyListeners(SWT.DefaultSelection, new Event());
			assertEquals("named", unnamed.getName());
		});
	}

	@Test
	void validatingColumnShowsModelChangesMadeThroughTheStack() throws Exception {
		Ui.run(() -> {
			Thing a = new Thing("a", 5);
			Ui.exec(() -> Ui.model.getCommands().add(a));
			WritableSet elems = new WritableSet(List.of(a), null);
			TableViewer viewer = new TableViewer(new Shell());
			viewer.setContentProvider(ArrayContentProvider.getInstance());
			// The validating provider wraps a map label provider showing COUNT.
			new TableViewerColumn(viewer, SWT.NONE).setLabelProvider(new ValidatingLabelProvider(
					new MyObservableMapLabelProvider(elems, new DynamicObservableMap(elems, Map.of(Ui.THING, Ui.COUNT)))));
			viewer.setInput(List.of(a));
			// The change made through the stack reaches the label, giving "7".
			Ui.exec(() -> a.eSet(Ui.COUNT, 7));
			assertEquals(List.of("7"), column(viewer, 0));
			viewer.getControl().getShell().dispose();
		});
	}

	@Test
	void validationMessagesToolTipsAndErrorDecorations() throws Exception {
		Ui.run(() -> {
			// x gets an invalid name and, below, a reference to itself, so it has two errors; ok
			// has none.
			Thing x = new Thing("1x", 0), ok = new Thing("ok", 0);
			Ui.exec(() -> {
				Ui.model.getCommands().addAll(List.of(x, ok));
				x.eSet(Ui.REF, x);
			});
			String loop = "Command \"1x\" depends on loop {1x}", name = "Name \"1x\" is not a valid identifier";
			EMFValidator validator = new EMFValidator(x);
			// The validator re-checks when x's REF value changes.
			validator.addModelObserver(EMFObservables.observeValue(x, Ui.REF));
			IObservableValue status = validator.getValidationStatus();
			// With several problems the message starts with a count line, then one "ERROR: " line
			// each, loop first.
			assertEquals("There are 2 problems:\nERROR: " + loop + "\nERROR: " + name, ((IStatus) status.getValue()).getMessage());
			ValidatingLabelProvider tips = new ValidatingLabelProvider(new MyObservableMapLabelProvider(new WritableSet()));
			// Tool tips join an element's problems with a newline and are null when there is none,
			// even though the wrapped provider's set is empty.
			assertEquals(Arrays.asList(loop + "\n" + name, null), Arrays.asList(tips.getToolTipText(x), tips.getToolTipText(ok)));
			// Clearing REF removes the loop; with one problem left, the message is that problem
			// alone, with no count line.
			Ui.exec(() -> x.eSet(Ui.REF, null));
			assertEquals(List.of(IStatus.ERROR, name),
					List.of(((IStatus) status.getValue()).getSeverity(), ((IStatus) status.getValue()).getMessage()));

			Shell shell = new Shell();
			Text text = new Text(shell, SWT.BORDER);
			shell.open();
			Binding binding = new DataBindingContext().bindValue(SWTObservables.observeText(text, SWT.Modify), new WritableValue(),
					new UpdateValueStrategy().setAfterGetValidator(v -> "bad".equals(v) ? ValidationStatus.error("no bad") : ValidationStatus.ok()), null);
			// The decoration follows the binding's validation status on the text field.
			ControlDecoration decoration = ErrorDecoratorUtils.getErrorDecorator(binding, text);
			assertFalse(decoration.isVisible());
			// setText raises Modify, which the observed text follows, so the decoration appears
			// with the validator's message.
			text.setText("bad");
			assertEquals(List.of(true, "no bad"), List.of(decoration.isVisible(), decoration.getDescriptionText()));
			text.setText("good");
			assertFalse(decoration.isVisible());
			shell.dispose();
		});
	}
}
