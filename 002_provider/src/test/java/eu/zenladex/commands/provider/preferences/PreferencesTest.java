/*
 * Checks command preferences end to end. Starting the host for the whole class lets the runtime
 * find the preference initializer, and the default-scope values are then read directly. The page
 * test opens CommandPreferencePage in a non-blocking PreferenceDialog and walks its widget tree in
 * creation order. It types values as keystrokes, checks that OK turns off outside the accepted
 * range, and checks that pressing OK stores the value in the instance scope under the same
 * qualifier.
 */
package eu.zenladex.commands.provider.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import workbench.standin.WorkbenchStandIn;

/** Preference defaults come from the initializer the runtime finds in plugin.xml; the page edits them. */
class PreferencesTest {

	/**
	 * The preference node name read in both the default and the instance scope.
	 */
	private static final String QUALIFIER = "eu.zenladex.commands.edit";

	@TempDir
	static Path workArea;
	static WorkbenchStandIn host;

	@BeforeAll
	static void start() throws Exception {
		// Started once before any test; the defaults read below exist only while the host runtime
		// runs.
		host = WorkbenchStandIn.start(workArea, Display.getDefault());
	}

	@AfterAll
	static void stop() throws Exception {
		host.dispose();
	}

	@Test
	void initializerGivesTheDefaults() {
		IEclipsePreferences defaults = DefaultScope.INSTANCE.getNode(QUALIFIER);
		// Each getter is given a fallback opposite to the expected value, so a missing key fails
		// the assertion instead of passing on the fallback.
		assertFalse(defaults.getBoolean("ElementEditor_ExpandAdvanced", true));
		assertTrue(defaults.getBoolean("ShowTooltips", false));
		assertEquals(50, defaults.getInt("TooltipsMaxChars", 0));
		assertTrue(defaults.getBoolean("ShowLinkLabels", false));
	}

	@Test
	void pageShowsTheValuesRefusesOutOfRangeAndStoresOnOk() {
		PreferenceManager manager = new PreferenceManager();
		CommandPreferencePage page = new CommandPreferencePage();
		manager.addToRoot(new PreferenceNode("commands", page));
		PreferenceDialog dialog = new PreferenceDialog(null, manager);
		// Non-blocking, so open() returns and the test can work on the live dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Control> controls = new ArrayList<>();
		// The preorder walk keeps the check boxes in page order for the filter below.
		collect(page.getControl(), controls);
		// in page order: ElementEditor_ExpandAdvanced, ShowLinkLabels, ShowTooltips
		assertEquals(List.of(false, true, true), controls.stream()
				.filter(c -> c instanceof Button && (c.getStyle() & SWT.CHECK) != 0)
				.map(c -> ((Button) c).getSelection()).toList());
		// The first Text in tree order is the max-chars field.
		Text maxChars = (Text) controls.stream().filter(Text.class::isInstance).findFirst().get();
		assertEquals("50", maxChars.getText());

		// PreferenceDialog makes OK the shell's default button.
		Button ok = dialog.getShell().getDefaultButton();
		// 9 is below and 501 above the range the page accepts; 50 and 120 are inside it.
		for (String outOfRange : List.of("9", "501")) {
			type(maxChars, outOfRange);
			assertFalse(ok.isEnabled(), outOfRange);
		}
		type(maxChars, "120");
		assertTrue(ok.isEnabled());
		// A Selection event on OK makes the dialog store the page's values.
		ok.notifyListeners(SWT.Selection, new Event());
		assertEquals(120, InstanceScope.INSTANCE.getNode(QUALIFIER).getInt("TooltipsMaxChars", 0));
	}

	/** sets the text as typed: the field editor validates on key release */
	private static void type(Text text, String value) {
		// setText alone does not raise a key release, so the KeyUp below is needed for validation
		// to run.
		text.setText(value);
		text.notifyListeners(SWT.KeyUp, new Event());
	}

	private static void collect(Control control, List<Control> out) {
		// Root first, then children in order, matching the order the page created them.
		out.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, out);
			}
		}
	}
}
