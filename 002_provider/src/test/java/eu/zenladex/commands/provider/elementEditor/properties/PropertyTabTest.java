/*
 * Builds the default property section for a Thing inside a Kernel in a plain shell, and checks
 * name editing with its validation message and the reset action on the form's toolbar with undo.
 * It also checks that the action is disabled once the kernel is submitted, that clear disposes the
 * form, and that TabManagerPropertiesView looks tabs up and disposes its toolkit.
 */
package eu.zenladex.commands.provider.elementEditor.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.commands.KernelStatus;
import eu.zenladex.commands.provider.elementEditor.ITabManager;
import eu.zenladex.commands.provider.elementEditor.wizard.Ui;
import eu.zenladex.commands.provider.elementEditor.wizard.Ui.Kernel;
import eu.zenladex.commands.provider.elementEditor.wizard.Ui.Thing;

import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.junit.jupiter.api.Test;

/** The property tab a host's property view shows for the selected command. */
class PropertyTabTest {

	/** A section as a calling plug-in declares it. */
	static class Section extends ZenlaDexPropertySection {
		Section() {
			// Passes the tab name, which decides the tab whose editors the section builds.
			super(ITabManager.TAB_DEFAULT);
		}
	}

	@Test
	void tabEditsTheCommandShowsMessagesAndResetsWhileModifiable() throws Exception {
		Ui.run(() -> {
			Thing a = new Thing("a", 5);
			Kernel k = new Kernel();
			Ui.exec(() -> {
				Ui.model.getCommands().add(k);
				k.getCommands().add(a);
				// A non-zero ratio gives the reset something to change besides the count.
				a.eSet(Ui.RATIO, 2.5);
			});
			Shell shell = new Shell();
			Section section = new Section();
			section.createControls(shell);
			section.setCommand(a);
			ScrolledForm form = Ui.find(shell, ScrolledForm.class).get(0);
			Text name = Ui.find(form, Text.class).get(0);
			// The reset action is taken as the first item on the form's toolbar.
			IAction reset = ((ActionContributionItem) form.getToolBarManager().getItems()[0]).getAction();
			assertEquals("a", name.getText());
			name.setText("1x");
			// The invalid name is still written to the model; the form shows an error message for
			// it.
			assertEquals(List.of("1x", "Name \"1x\" is not a valid identifier", IMessageProvider.ERROR),
					List.of(a.getName(), form.getMessage(), form.getMessageType()));
			name.setText("b");
			assertEquals(IMessageProvider.NONE, form.getMessageType());

			assertTrue(reset.isEnabled());
			reset.run();
			// Reset sets count and ratio back to zero, and a single undo brings back 5 and 2.5.
			assertEquals(List.of(0, 0.0), List.of(a.eGet(Ui.COUNT), a.eGet(Ui.RATIO)));
			Ui.ed.getCommandStack().undo();
			assertEquals(List.of("b", 5, 2.5), List.of(a.getName(), a.eGet(Ui.COUNT), a.eGet(Ui.RATIO)));
			// Submitting the containing kernel makes its child not modifiable, which disables
			// reset.
			Ui.exec(() -> k.setStatus(KernelStatus.SUBMITTED));
			assertFalse(reset.isEnabled());

			section.clear();
			assertTrue(form.isDisposed());

			TabManagerPropertiesView view = new TabManagerPropertiesView(shell, "Default", a);
			assertSame(Ui.find(shell, ScrolledForm.class).get(0).getBody(), view.getTab("Default"));
			// Asking for a tab the view was not built with throws NullPointerException.
			assertThrows(NullPointerException.class, () -> view.getTab("Other"));
			view.dispose();
			assertThrows(IllegalStateException.class, view.getToolkit()::getColors); // the toolkit is disposed too
			shell.dispose();
		});
	}
}
