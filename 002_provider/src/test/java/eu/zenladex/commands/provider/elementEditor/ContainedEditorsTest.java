package eu.zenladex.commands.provider.elementEditor;

import static eu.zenladex.commands.provider.elementEditor.EditorsFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import eu.zenladex.commands.provider.elementEditor.wizard.Ui;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.Test;

/**
 * The editors of contained elements on the Command tab create, reorder and remove children, and show the inner
 * editor (the target's name) of the element chosen.
 */
class ContainedEditorsTest {

	/** The text of the inner editor a stack shows, or null when it shows none. */
	private static Text innerText(Control root, int stack) {
		List<Text> texts = Ui.find(shown(root, stack), Text.class);
		return texts.isEmpty() ? null : texts.get(0);
	}

	@Test
	void nestedElementsAreAddedEditedInTheirDetailEditorReorderedAndRemoved() throws Exception {
		Ui.run(() -> {
			Section s = section(tab(ITabManager.TAB_COMMAND, () -> {}), "Gadget_parts");
			org.eclipse.swt.widgets.List list = first(s, org.eclipse.swt.widgets.List.class);
			click(tool(s, "Add"));
			click(tool(s, "Add"));
			List<?> parts = (List<?>) get(PARTS);
			Target first = (Target) parts.get(0), second = (Target) parts.get(1);
			assertEquals("Target", list.getItem(1));
			list.setSelection(1);
			click(list);
			innerText(s, 0).setText("n2");
			assertEquals("n2", second.getName());
			click(tool(s, "Move Up"));
			assertEquals(List.of(second, first), parts);
			list.setSelection(0);
			click(list);
			assertEquals("n2", innerText(s, 0).getText());
			click(tool(s, "Move Down"));
			list.setSelection(0);
			click(list);
			click(tool(s, "Remove"));
			assertEquals(List.of(second), parts);
		});
	}

	/** What the step reports on standard error. */
	private static String reported(Runnable step) {
		PrintStream err = System.err;
		ByteArrayOutputStream reported = new ByteArrayOutputStream();
		System.setErr(new PrintStream(reported, true));
		try {
			step.run();
		} finally {
			System.setErr(err);
		}
		return reported.toString();
	}

	@Test
	void typeCombosCreateTheChosenElementShowItsEditorAndNoneClears() throws Exception {
		Ui.run(() -> {
			Composite tab = tab(ITabManager.TAB_COMMAND, () -> {});
			List<CCombo> combos = Ui.find(tab, CCombo.class);
			// ChangeableContainment (single containment)
			choose(combos.get(0), "Target");
			Target part = (Target) get(PART);
			innerText(tab, 1).setText("p");
			assertEquals("p", part.getName());
			choose(combos.get(0), "None");
			assertNull(get(PART));
			assertNull(innerText(tab, 1));
			choose(combos.get(0), "Target");
			assertSame(part, get(PART));
			Ui.exec(() -> g.eSet(PART, null));
			assertEquals("None", combos.get(0).getText());
			// another element of a type already shown gets an editor of its own
			Target other = target("o");
			Ui.exec(() -> g.eSet(PART, other));
			innerText(tab, 1).setText("q");
			assertEquals(List.of("p", "q"), List.of(part.getName(), other.getName()));
			// ChangeableContainmentMulti (one element of a containment list)
			choose(combos.get(1), "Target");
			Target extra = (Target) ((List<?>) get(MORE)).get(0);
			innerText(tab, 2).setText("e");
			choose(combos.get(1), "None");
			choose(combos.get(1), "Target");
			assertEquals(List.of(extra), get(MORE));
			// the model swaps it for another target: its editor is built again around it, with nothing reported
			Target more = target("m");
			String reported = reported(() -> Ui.exec(() -> ((EList<Object>) get(MORE)).set(0, more)));
			innerText(tab, 2).setText("n");
			assertEquals(List.of("n", "e", ""), List.of(more.getName(), extra.getName(), reported));
			choose(combos.get(1), "None");
			assertEquals(List.of(), get(MORE));
			// ChangeableReference (a choice among the container's targets)
			choose(combos.get(2), "a");
			assertEquals("a", innerText(tab, 3).getText());
			choose(combos.get(2), "None");
			assertNull(innerText(tab, 3));
		});
	}
}
