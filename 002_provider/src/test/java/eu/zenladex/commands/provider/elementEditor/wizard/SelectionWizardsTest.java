/*
 * Drives two selection wizards from the dialog's own event loop and records what it sees. Each
 * test queues a step with Ui.onDialog before opening a modal WizardDialog. The step reads widget
 * state into a list and presses Finish or Cancel in a finally block, so the blocking open always
 * returns. The recorded list is then compared in one assertion. The first test covers the
 * selection wizard's sorted listing, its filter and its Select All / Deselect All buttons. The
 * second opens the multiple-creation wizard twice on one model, finishing and then cancelling, so
 * copies made the first time block the same names the second time.
 */
package eu.zenladex.commands.provider.elementEditor.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.NamedElement;
import eu.zenladex.commands.provider.elementEditor.wizard.Ui.Thing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** The selection wizard and the wizard creating several copies of an element. */
class SelectionWizardsTest {

	/**
	 * Reads the enabled state of each named button in the order given, so a recorded [false, true,
	 * false] lines up with the labels passed; Ui.button throws if a label is not found.
	 */
	private static List<Boolean> enabled(Shell s, String... buttons) {
		return Arrays.stream(buttons).map(b -> Ui.button(s, b).isEnabled()).collect(Collectors.toList());
	}

	@Test
	void selectionListsSortedVisibleOptionsFiltersAndReturnsTheChoice() throws Exception {
		Ui.run(() -> {
			// Added in c, b, a order, so the a-before-c listing checked below cannot come from
			// insertion order.
			Thing c = new Thing("c", 0), b = new Thing("b", 0), a = new Thing("a", 0);
			Ui.exec(() -> Ui.model.getCommands().addAll(List.of(c, b, a)));
			// With b in the list argument, the expected listing holds only a and c, so b is not
			// offered.
			ElementSelectionWizard<Command> w = new ElementSelectionWizard<>(SWT.MULTI, Ui.model, Command.class, List.of(b), "Pick", null);
			List<Object> seen = new ArrayList<>();
			Ui.onDialog(d -> {
				Shell s = d.getShell();
				try {
					org.eclipse.swt.widgets.List list = Ui.find(s, org.eclipse.swt.widgets.List.class).get(0);
					Text filter = Ui.find(s, Text.class).get(0);
					seen.add(List.of(list.getItems()));
					// Before anything is chosen, Finish and Deselect All are off and only Select
					// All is on.
					seen.add(enabled(s, "Finish", "Select All", "Deselect All"));
					// The filter "c" narrows the listing to ["c"], the third snapshot.
					filter.setText("c");
					seen.add(List.of(list.getItems()));
					// Select All acts on the filtered entries only, here c; Finish and Deselect
					// All turn on and Select All turns off.
					Ui.press(s, "Select All");
					seen.add(enabled(s, "Finish", "Select All", "Deselect All"));
					Ui.press(s, "Deselect All");
					seen.add(enabled(s, "Finish", "Select All", "Deselect All"));
					// Clearing the filter before Select All selects both a and c, which
					// getSelection returns; this last step records nothing.
					filter.setText("");
					Ui.press(s, "Select All");
				} finally {
					// Pressed in finally so the dialog closes even if a lookup above throws;
					// otherwise open() below would never return.
					Ui.press(s, "Finish");
				}
			});
			// open() blocks until the queued step presses Finish, then returns Window.OK.
			assertEquals(Window.OK, new WizardDialog(null, w).open());
			assertEquals(List.of(List.of("a", "c"), List.of(false, true, false), List.of("c"), List.of(true, false, true),
					List.of(false, true, false)), seen);
			assertEquals(Set.of(a, c), w.getSelection());
		});
	}

	@Test
	void multiCreationAppendsNumberedCopiesUnlessTheNameIsInvalidTakenOrCancelled() throws Exception {
		Ui.run(() -> {
			// An existing y_2 makes the input "y" with count 3 collide, because its copies would
			// be y_1 to y_3.
			Ui.exec(() -> Ui.model.getCommands().add(new Thing("y_2", 0)));
			List<Object> seen = new ArrayList<>();
			// The same script runs twice: the first round ends with Finish and creates copies from
			// the last input (x, 3); the second ends with Cancel and adds nothing.
			for (String button : List.of("Finish", "Cancel")) {
				// The dialog is opened inside a stack command, so the copies added on Finish are
				// changes made within that command.
				Ui.exec(() -> {
					Ui.onDialog(d -> {
						Shell s = d.getShell();
						Text name = Ui.find(s, Text.class).get(0);
						Spinner n = Ui.find(s, Spinner.class).get(0);
						try {
							// Inputs in turn: an invalid identifier, a name whose copies clash
							// with y_2, an accepted name, and x with count 3.
							for (Object[] in : new Object[][] { { "1x", 1 }, { "y", 3 }, { "y", 1 }, { "x", 3 } }) {
								name.setText((String) in[0]);
								n.setSelection((Integer) in[1]);
								// The Modify event is sent explicitly so the page revalidates
								// after the count changes.
								n.notifyListeners(SWT.Modify, new Event());
								// Each entry is "<Finish enabled> <error message>", and a missing
								// message prints as "null".
								seen.add(Ui.button(s, "Finish").isEnabled() + " " + d.getCurrentPage().getErrorMessage());
							}
						} finally {
							Ui.press(s, button);
						}
					});
					new WizardDialog(null, new NewMultipleElementCreationWizard<Thing>(Ui.ed, Ui.resource, Ui.model.getCommands(), Ui.THING)).open();
				});
			}
			// The first three inputs give the same results in both rounds; only x with count 3
			// differs, once x_1 exists.
			List<String> round = List.of("false Name \"1x\" is not a valid identifier", "false Already exist a command with name \"y_2\"", "true null");
			// the copies made on Finish are in the resource: the same names are taken when the wizard opens again
			assertEquals(List.of(round, "true null", round, "false Already exist a command with name \"x_1\""),
					List.of(seen.subList(0, 3), seen.get(3), seen.subList(4, 7), seen.get(7)));
			// The copies from the finished round follow the existing y_2 in order, and the
			// cancelled round left nothing.
			assertEquals(List.of("y_2", "x_1", "x_2", "x_3"), Ui.model.getCommands().stream().map(e -> ((NamedElement) e).getName()).collect(Collectors.toList()));
		});
	}
}
