/*
 * Tests the Advanced tab's reference editors of the fixture gadget: a combo over the container's
 * commands, a single reference and a list filled through a selection wizard, and a list that can
 * be switched off. Each test builds a fresh tab with tab(), drives widgets through simulated
 * selection events and checks the gadget through get(). A wizard step is queued with inWizard
 * before the button that opens the dialog is pressed, because the dialog blocks until the queued
 * step closes it.
 */
package eu.zenladex.commands.provider.elementEditor;

import static eu.zenladex.commands.provider.elementEditor.EditorsFixture.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.commands.provider.elementEditor.wizard.Ui;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.Test;

/** The reference editors of the Advanced tab choose among the model's commands, some through the selection wizard. */
class ReferenceEditorsTest {

	/** Selects the named elements in the selection wizard's list and presses the button. */
	private static void inWizard(String button, String... names) {
		// Queued before the dialog exists; it runs once the dialog's event loop starts, so it must
		// be called before pressing the button that opens it.
		Ui.onDialog(d -> {
			Shell shell = d.getShell();
			org.eclipse.swt.widgets.List list = first(shell, org.eclipse.swt.widgets.List.class);
			// Clears any earlier selection, so only the given names are chosen.
			list.deselectAll();
			for (String name : names) {
				list.select(list.indexOf(name));
			}
			// The selection event lets the wizard take up the new selection before the button is
			// pressed.
			click(list);
			Ui.press(shell, button);
		});
	}

	@Test
	void comboChoosesAmongTheContainersCommandsAndNoneClears() throws Exception {
		Ui.run(() -> {
			CCombo combo = first(section(tab(ITabManager.TAB_ADVANCED, () -> {}), "Gadget_ref"), CCombo.class);
			assertEquals("None", combo.getItem(0));
			choose(combo, "b");
			assertSame(b, get(REF));
			choose(combo, "None");
			assertNull(get(REF));
			// A change made in the model, not in the combo, must show up in the combo's text.
			Ui.exec(() -> g.eSet(REF, c));
			assertEquals("c", combo.getText());
		});
	}

	@Test
	void singleReferenceIsChosenThroughTheSelectionWizard() throws Exception {
		Ui.run(() -> {
			Section s = section(tab(ITabManager.TAB_ADVANCED, () -> {}), "single");
			inWizard("Finish", "c");
			Ui.press(s, "Set");
			assertSame(c, get(REF));
			assertEquals("c", first(s, Text.class).getText());
			// Cancel leaves the reference as it was, still c.
			inWizard("Cancel", "a");
			Ui.press(s, "Set");
			assertSame(c, get(REF));
		});
	}

	@Test
	void referenceListAddsThroughTheWizardFiltersReordersAndRemoves() throws Exception {
		Ui.run(() -> {
			Section s = section(tab(ITabManager.TAB_ADVANCED, () -> {}), "Gadget_refs");
			org.eclipse.swt.widgets.List list = first(s, org.eclipse.swt.widgets.List.class);
			inWizard("Finish", "a", "c");
			click(tool(s, "Add"));
			assertEquals(List.of(a, c), get(REFS));
			// Typing in the filter narrows the list to matching names; clearing it shows all of
			// them again.
			first(s, Text.class).setText("c");
			assertArrayEquals(new String[] { "c" }, list.getItems());
			first(s, Text.class).setText("");
			choose(list, "c");
			click(tool(s, "Move Up"));
			assertEquals(List.of(c, a), get(REFS));
			choose(list, "c");
			click(tool(s, "Move Down"));
			choose(list, "a");
			click(tool(s, "Remove"));
			assertEquals(List.of(c), get(REFS));
		});
	}

	@Test
	void deactivableListShowsTheOtherListWhileOffAndRestoresItsOwnWhenOn() throws Exception {
		Ui.run(() -> {
			// The setup fills both lists, so REFS2 starts set and its checkbox starts checked.
			Section s = section(tab(ITabManager.TAB_ADVANCED, () -> {
				((EList<Object>) get(REFS)).add(a);
				((EList<Object>) get(REFS2)).add(b);
			}), "Gadget_refs2");
			Button custom = first(s, Button.class);
			org.eclipse.swt.widgets.List list = first(s, org.eclipse.swt.widgets.List.class);
			assertTrue(custom.getSelection() && s.getTextClient().getEnabled());
			assertArrayEquals(new String[] { "b" }, list.getItems());
			custom.setSelection(false);
			click(custom);
			// Switching off unsets REFS2 and shows REFS's contents ("a") in place of its own.
			assertFalse(g.eIsSet(REFS2) || s.getTextClient().getEnabled());
			assertArrayEquals(new String[] { "a" }, list.getItems());
			custom.setSelection(true);
			click(custom);
			// Switching on again restores the earlier value b rather than leaving the list empty.
			assertEquals(List.of(b), get(REFS2));
			assertTrue(s.getTextClient().getEnabled());
			assertArrayEquals(new String[] { "b" }, list.getItems());
		});
	}
}
