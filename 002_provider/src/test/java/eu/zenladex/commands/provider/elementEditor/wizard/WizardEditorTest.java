/*
 * Tests the static WizardEditor entry points create, edit and editWithPedanticValidation by
 * scripting their dialogs through Ui.onDialog. Each step types into the page's first text field
 * and records Finish, Reset and the error message through note. It then ends the dialog with
 * Finish or Cancel. After the blocking call returns, the test checks the returned value, the
 * model, and the command stack's undo behaviour.
 */
package eu.zenladex.commands.provider.elementEditor.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.commands.KernelStatus;
import eu.zenladex.commands.provider.elementEditor.wizard.Ui.Kernel;
import eu.zenladex.commands.provider.elementEditor.wizard.Ui.Thing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** WizardEditor opens a dialog inside a command of the stack; Finish commits it, Cancel aborts it. */
class WizardEditorTest {

	private static void type(WizardDialog d, String name) {
		// Relies on the name field being the first Text on the current page.
		Ui.find(d.getCurrentPage().getControl(), Text.class).get(0).setText(name);
	}

	/** Notes the state of Finish and Reset and the page's error message. */
	private static void note(List<Object> seen, WizardDialog d) {
		// Each call appends three entries, so the expected lists below read in groups of three.
		seen.add(Ui.button(d.getShell(), "Finish").isEnabled());
		seen.add(Ui.button(d.getShell(), "Reset").isEnabled());
		seen.add(d.getCurrentPage().getErrorMessage());
	}

	@Test
	void createAddsOnFinishAndRollsEverythingBackOnCancel() throws Exception {
		Ui.run(() -> {
			// Both elements start outside the model; create adds the one it is given.
			Thing kept = new Thing(null, 0), dropped = new Thing(null, 0);
			Ui.onDialog(d -> {
				type(d, "made");
				Ui.press(d.getShell(), "Finish");
			});
			// After Finish, create returns the very instance passed in, now named "made" and added
			// to the list.
			assertSame(kept, WizardEditor.create(null, Ui.ed, kept, Ui.model.getCommands()));
			Ui.onDialog(d -> {
				type(d, "gone");
				Ui.press(d.getShell(), "Cancel");
			});
			// After Cancel, create returns null, and neither the addition nor the typed "gone"
			// remains.
			assertNull(WizardEditor.create(null, Ui.ed, dropped, Ui.model.getCommands()));
			assertEquals(List.of(kept), Ui.model.getCommands());
			assertEquals("made", kept.getName());
			assertNull(dropped.getName());
			// One undo removes the created element, so adding and naming were a single command.
			Ui.ed.getCommandStack().undo();
			assertTrue(Ui.model.getCommands().isEmpty());
		});
	}

	@Test
	void editShowsTheMessageResetsAndCommitsAsOneUndoableCommand() throws Exception {
		Ui.run(() -> {
			Thing a = new Thing("a", 5);
			Ui.exec(() -> Ui.model.getCommands().add(a));
			List<Object> seen = new ArrayList<>();
			Ui.onDialog(d -> {
				try {
					// "1x" gives Finish off, Reset on and the identifier error, the first group of
					// three.
					type(d, "1x");
					note(seen, d);
					type(d, "b");
					note(seen, d);
					// After Reset and Finish, the name is the typed "b" and the count is 0 instead
					// of 5.
					Ui.press(d.getShell(), "Reset");
				} finally {
					Ui.press(d.getShell(), "Finish");
				}
			});
			assertTrue(WizardEditor.edit(null, Ui.ed, a));
			assertEquals(Arrays.asList(false, true, "Name \"1x\" is not a valid identifier", true, true, null), seen);
			assertEquals("b", a.getName());
			assertEquals(0, a.eGet(Ui.COUNT));
			// A single undo restores both name and count, so the whole edit was one command.
			Ui.ed.getCommandStack().undo();
			assertEquals("a", a.getName());
			assertEquals(5, a.eGet(Ui.COUNT));
		});
	}

	@Test
	void onlyThePedanticPageStaysIncompleteOnAnyErrorAndResetFollowsModifiability() throws Exception {
		Ui.run(() -> {
			Thing a = new Thing("a", 5);
			Kernel k = new Kernel();
			Ui.exec(() -> {
				Ui.model.getCommands().add(k);
				k.getCommands().add(a);
				a.eSet(Ui.REF, a); // depends on itself: an error that is no ID problem
				// The submitted kernel makes Reset unavailable for a in both dialogs below.
				k.setStatus(KernelStatus.SUBMITTED);
			});
			List<Object> seen = new ArrayList<>();
			Ui.onDialog(d -> {
				note(seen, d);
				Ui.press(d.getShell(), "Finish");
			});
			// The plain page keeps Finish on despite the loop error, so the edit returns true.
			assertTrue(WizardEditor.edit(null, Ui.ed, a));
			Ui.onDialog(d -> {
				note(seen, d);
				Ui.press(d.getShell(), "Cancel");
			});
			// The pedantic page keeps Finish off for the same error, so the step cancels and the
			// call returns false.
			assertFalse(WizardEditor.editWithPedanticValidation(null, Ui.ed, a));
			assertTrue(((String) seen.get(2)).contains("depends on loop"), (String) seen.get(2));
			// Expected: plain page Finish on, Reset off; pedantic page Finish off, Reset off; both
			// show the same message.
			assertEquals(Arrays.asList(true, false, seen.get(2), false, false, seen.get(2)), seen);
		});
	}
}
