package eu.zenladex.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/** The example started on the sample file opens one window that lists the file's commands; closing it ends it. */
class CommandsExampleTest {

	@Test
	void windowListsTheSampleFilesCommands() throws Exception {
		List<String> listed = new ArrayList<>();
		// runs in the example's event loop, once its window is open
		Display.getDefault().asyncExec(() -> {
			Shell shell = Display.getDefault().getShells()[0];
			Arrays.stream(table(shell).getItems()).map(TableItem::getText).forEach(listed::add);
			shell.close();
		});
		CommandsExample.main(new String[] { "sample.cmds" });
		assertEquals(List.of("Command _LibraryLink_math", "NamedElement load", "NamedElement fit", "NamedElement plot"),
				listed);
	}

	private static Table table(Control control) {
		if (control instanceof Table) {
			return (Table) control;
		}
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			Table table = table(child);
			if (table != null) {
				return table;
			}
		}
		return null;
	}
}
