/*
 * Drives the widgets of the Default tab and checks the model values that result, and in places the
 * reverse, model changes reaching the widgets. Each test builds the tab through the fixture,
 * optionally preparing the model first, then sends the events a user would cause, since
 * setSelection on a widget notifies no listener. Covered are number-validated text fields, a check
 * box and enum combo, path fields, a filtered string list, an in-place editable table, a
 * double-array table with one column per reference, and text editors fed from reference lists.
 */
package eu.zenladex.commands.provider.elementEditor;

import static eu.zenladex.commands.provider.elementEditor.EditorsFixture.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import eu.zenladex.commands.KernelStatus;
import eu.zenladex.commands.datatypes.DoubleArray;
import eu.zenladex.commands.provider.elementEditor.wizard.Ui;
import eu.zenladex.gui.utils.SwtUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.util.ILogger;
import org.eclipse.core.databinding.util.Policy;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.Test;

/** The attribute editors of the Default tab write what the user types, checks, picks and presses into the model. */
class AttributeEditorsTest {

	/**
	 * The field is the first Text inside the section with the given title.
	 */
	private static Text text(Composite tab, String section) {
		return first(section(tab, section), Text.class);
	}

	/** Types into the visible cell editor of the table and applies it. */
	private static void typeInCell(Table table, String value) {
		Text cell = Ui.find(table, Text.class).stream().filter(Text::isVisible).findFirst().get();
		cell.setText(value);
		// DefaultSelection is what a JFace text cell editor treats as Enter, so it applies the
		// typed value.
		cell.notifyListeners(SWT.DefaultSelection, new Event());
	}

	@Test
	void textFieldsConvertNumbersAndKeepANonNumberOutOfTheModelWithAnError() throws Exception {
		Ui.run(() -> {
			Composite tab = tab("Default", () -> {});
			ScrolledForm form = (ScrolledForm) SwtUtils.getComposite(tab, ScrolledForm.class);
			// Setting text fires a Modify event, so each value is converted on the spot: count as
			// Integer 12, ratio as Double 2.5.
			text(tab, "Gadget_text").setText("hello");
			text(tab, "Gadget_count").setText("12");
			text(tab, "Gadget_ratio").setText("2.5");
			assertEquals(List.of("hello", 12, 2.5), List.of(get(TEXT), get(COUNT), get(RATIO)));
			// 1x fails the integer validator, so the model keeps 12 and the form shows the
			// validator's message, prefixed with the feature name Gadget_count.
			text(tab, "Gadget_count").setText("1x");
			assertEquals(List.of(12, IMessageProvider.ERROR, "Gadget_count must be an integer"), List.of(get(COUNT), form.getMessageType(), form.getMessage()));
			text(tab, "Gadget_count").setText("7");
			// The same for the double field: a.5 is rejected and ratio stays 2.5, while the
			// corrected count 7 went through.
			text(tab, "Gadget_ratio").setText("a.5");
			assertEquals(List.of(7, 2.5, "Gadget_ratio must be a number"), List.of(get(COUNT), get(RATIO), form.getMessage()));
			text(tab, "Gadget_ratio").setText("0.5");
			// With every field valid again the error is gone; an empty text is stored as null, not
			// as an empty string.
			text(tab, "Gadget_text").setText("");
			assertEquals(IMessageProvider.NONE, form.getMessageType());
			assertNull(get(TEXT));
			// A change made on the model side must reach the field as decimal text.
			Ui.exec(() -> g.eSet(COUNT, 5));
			assertEquals("5", text(tab, "Gadget_count").getText());
		});
	}

	@Test
	void checkBoxAndEnumComboSetTheirAttributes() throws Exception {
		Ui.run(() -> {
			Composite tab = tab("Default", () -> {});
			Button box = Ui.find(tab, Button.class).stream().filter(x -> (x.getStyle() & SWT.CHECK) != 0).findFirst().get();
			// setSelection alone sends no event, so the click must follow to reach the binding.
			box.setSelection(true);
			click(box);
			CCombo combo = first(tab, CCombo.class);
			choose(combo, "ERROR");
			assertEquals(List.of(true, KernelStatus.ERROR), List.of(get(FLAG), g.getStatus()));
			Ui.exec(() -> g.setStatus(KernelStatus.DESIGN));
			assertEquals("DESIGN", combo.getText());
		});
	}

	/**
	 * The path fields show the value read-only and clear it with their first button; the complex one's editor
	 * button sets it. (Their import buttons open file dialogs, which cannot be driven here.)
	 */
	@Test
	void pathFieldsAreClearedByTheirDeleteButtonAndSetByTheEditorButton() throws Exception {
		Ui.run(() -> {
			// The path is set before the tab is built, so both fields start out showing an
			// existing value.
			Composite tab = tab("Default", () -> g.eSet(PATH, "old.txt"));
			Text custom = text(tab, "custom");
			assertEquals("old.txt", custom.getText());
			assertFalse(custom.getEditable() || text(tab, "complex").getEditable());
			click(Ui.find(section(tab, "custom"), Button.class).get(0));
			assertNull(get(PATH));
			List<Button> complex = Ui.find(section(tab, "complex"), Button.class);
			// The third button of the complex section is its editor button, expected to write
			// edited.txt.
			click(complex.get(2));
			assertEquals("edited.txt", get(PATH));
			// Unlike the custom field, whose first button left null, the complex field's first
			// button leaves an empty string.
			click(complex.get(0));
			assertEquals("", get(PATH));
		});
	}

	@Test
	void textListAddsThroughItsDialogFiltersMovesRemovesAndEditsInPlace() throws Exception {
		Ui.run(() -> {
			Composite tab = tab("Default", () -> ((EList<Object>) get(TAGS)).addAll(List.of("x", "y")));
			Section s = section(tab, "list");
			org.eclipse.swt.widgets.List list = first(s, org.eclipse.swt.widgets.List.class);
			// Registered before the click: it fills the Add dialog's text with z and confirms it.
			onWindow(d -> {
				first(d, Text.class).setText("z");
				Ui.press(d, "OK");
			});
			click(tool(s, "Add"));
			assertEquals(List.of("x", "y", "z"), get(TAGS));
			// Typing into the section's filter text leaves only matching items in the shown list.
			first(s, Text.class).setText("z");
			assertArrayEquals(new String[] { "z" }, list.getItems());
			choose(list, "z");
			// With the filter on, z is the first shown row, so Move Up is disabled although z is
			// last in the model: enablement follows the shown row.
			assertFalse(tool(s, "Move Up").getEnabled());
			first(s, Text.class).setText("");
			choose(list, "z");
			// Without the filter, x, y, z becomes x, z, y; moving x down then gives z, x, y.
			click(tool(s, "Move Up"));
			choose(list, "x");
			click(tool(s, "Move Down"));
			assertEquals(List.of("z", "x", "y"), get(TAGS));
			choose(list, "x");
			click(tool(s, "Remove"));
			assertEquals(List.of("z", "y"), get(TAGS));

			Section editable = section(tab, "editable");
			Table table = first(editable, Table.class);
			// setSelection notifies nobody, so the click tells the viewer; Edit then opens the
			// cell of row 1, y, and w replaces it.
			table.setSelection(1);
			click(table);
			click(tool(editable, "Edit"));
			typeInCell(table, "w");
			// Add appends a row and opens its cell editor, so typing v fills the new element.
			click(tool(editable, "Add"));
			typeInCell(table, "v");
			assertEquals(List.of("z", "w", "v"), get(TAGS));
		});
	}

	@Test
	void doubleArrayRowsAreAddedEditedImportedRemovedAndClearedWithOneColumnPerCommand() throws Exception {
		Ui.run(() -> {
			// Two references give the table two columns, the second headed b.
			Composite tab = tab("Default", () -> ((EList<Object>) get(REFS)).addAll(List.of(a, b)));
			Section s = section(tab, "rows");
			Table table = first(s, Table.class);
			EList<DoubleArray> rows = (EList<DoubleArray>) get(ROWS);
			assertEquals("b", table.getColumn(1).getText());
			click(tool(s, "Add"));
			((ColumnViewer) ((ViewerColumn) table.getColumn(1).getData("org.eclipse.jface.columnViewer")).getViewer()).editElement(rows.get(0), 1);
			typeInCell(table, "2.5");
			// A new row starts at zero, so editing column 1 yields 0, 2.5.
			assertArrayEquals(new double[] { 0, 2.5 }, rows.get(0).getValue());
			List<IStatus> logged = new ArrayList<>();
			ILogger log = Policy.getLog();
			// The data-binding log is swapped for a list during the import, then restored; the
			// import must ask with the column names a and b and log nothing.
			Policy.setLog(logged::add);
			click(tool(s, "Import rows"));
			Policy.setLog(log);
			assertEquals(List.of(List.of("a", "b"), List.of()), List.of(Importer.asked, logged));
			table.setSelection(0);
			click(table);
			// Removing the selected first row leaves two rows, the first holding 1, 2.
			click(tool(s, "Remove"));
			assertEquals(2, rows.size());
			assertArrayEquals(new double[] { 1, 2 }, rows.get(0).getValue());
			// A reference added on the model side adds a third column, and the next import asks
			// for all three names.
			Ui.exec(() -> ((EList<Object>) get(REFS)).add(c));
			assertEquals(3, table.getColumnCount());
			click(tool(s, "Import rows"));
			assertEquals(List.of("a", "b", "c"), Importer.asked);
			click(tool(s, "Clear"));
			assertEquals(0, rows.size());
		});
	}

	@Test
	void textEditorsBesideReferenceListsTakeTheChosenElement() throws Exception {
		Ui.run(() -> {
			Composite tab = tab("Default", () -> {
				((EList<Object>) get(REFS)).addAll(List.of(a, b));
				((EList<Object>) get(REFS2)).add(c);
			});
			Section s = section(tab, "with references");
			List<org.eclipse.swt.widgets.List> lists = Ui.find(s, org.eclipse.swt.widgets.List.class);
			List<Button> use = Ui.find(s, Button.class);
			// Each use button copies the choice beside it into its attribute: b into text, the
			// table choice into count as 1, c into the path.
			choose(lists.get(0), "b");
			click(use.get(0));
			Table table = first(s, Table.class);
			table.setSelection(0);
			click(table);
			click(use.get(1));
			choose(lists.get(2), "c");
			// Choosing in another list clears the third list's selection, so c is chosen again
			// before its button is pressed.
			choose(lists.get(1), "a");
			assertEquals(0, lists.get(2).getSelectionCount());
			choose(lists.get(2), "c");
			click(use.get(2));
			assertEquals(List.of("b", 1, "c"), List.of(get(TEXT), get(COUNT), get(PATH)));
			// Once the table is disposed no EContentAdapter may remain on g, so the editors'
			// listening does not outlive their widgets.
			table.dispose();
			assertFalse(g.eAdapters().stream().anyMatch(EContentAdapter.class::isInstance));
		});
	}
}
