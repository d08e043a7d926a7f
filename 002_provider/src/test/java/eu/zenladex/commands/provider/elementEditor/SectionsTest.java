/*
 * Checks when the optional sections of the fixture's "Sections" tab start expanded, and when
 * section toolbars and editors are enabled. Each case builds a fresh tab whose setup step sets
 * values or the kernel status before the editors are built.
 */
package eu.zenladex.commands.provider.elementEditor;

import static eu.zenladex.commands.provider.elementEditor.EditorsFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.zenladex.commands.KernelStatus;
import eu.zenladex.commands.provider.zenlaDexCommandsEditPlugin;
import eu.zenladex.commands.provider.elementEditor.wizard.Ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.Twistie;
import org.junit.jupiter.api.Test;

/**
 * Optional sections open when an editor holds a value other than the default, or when the preference says so;
 * toolbars and editors are enabled only while the command is modifiable (and an optional section is open).
 */
class SectionsTest {

	private static List<Boolean> expanded(Composite tab) {
		return List.of(section(tab, "optional").isExpanded(), section(tab, "optional list").isExpanded());
	}

	@Test
	void optionalSectionsAreCollapsedOnlyWhileAllTheirEditorsHoldDefaults() throws Exception {
		Ui.run(() -> {
			assertEquals(List.of(false, false), expanded(tab("Sections", () -> {})));
			// A count of 3 is not the default, so "optional" opens; "optional list" stays closed
			// because TAGS is still empty.
			assertEquals(List.of(true, false), expanded(tab("Sections", () -> g.eSet(COUNT, 3))));
			// A tag opens both sections, since TAGS is edited in each of them.
			assertEquals(List.of(true, true), expanded(tab("Sections", () -> {
				g.eSet(FLAG, true);
				((EList<Object>) get(TAGS)).add("t");
			})));
			IPreferenceStore store = zenlaDexCommandsEditPlugin.getPlugin().getPreferenceStore();
			// The preference opens every optional section even with default values; it is reset in
			// finally so later tests see the default.
			store.setValue("ElementEditor_ExpandAdvanced", true);
			try {
				assertEquals(List.of(true, true), expanded(tab("Sections", () -> {})));
			} finally {
				store.setToDefault("ElementEditor_ExpandAdvanced");
			}
		});
	}

	@Test
	void toolbarsOfSectionsOpenAtBuildAreEnabledUnlessTheCommandIsLocked() throws Exception {
		Ui.run(() -> {
			List<Boolean> seen = new ArrayList<>();
			// DESIGN keeps the command modifiable; SUBMITTED locks it.
			for (KernelStatus status : List.of(KernelStatus.DESIGN, KernelStatus.SUBMITTED)) {
				Composite tab = tab("Sections", () -> {
					((EList<Object>) get(TAGS)).add("t");
					g.setStatus(status);
				});
				seen.add(section(tab, "optional").getTextClient().getEnabled());
				seen.add(section(tab, "optional list").getTextClient().getEnabled());
			}
			// Two values per status: both enabled under DESIGN and both disabled under SUBMITTED.
			assertEquals(List.of(true, true, false, false), seen);
		});
	}

	@Test
	void toolbarsAndEditorsAreDisabledWhileTheCommandIsNotModifiable() throws Exception {
		Ui.run(() -> {
			Composite tab = tab("Sections", () -> {});
			List<Boolean> seen = new ArrayList<>();
			Runnable note = () -> {
				for (String title : List.of("required", "required list", "optional list")) {
					seen.add(section(tab, title).getTextClient().getEnabled());
				}
				seen.add(first(section(tab, "required"), Text.class).getEnabled());
			};
			// Before any change: both required toolbars and the text are enabled, while the
			// collapsed optional list's toolbar is not.
			note.run();
			Ui.exec(() -> g.setStatus(KernelStatus.SUBMITTED));
			// After SUBMITTED, all four values read false.
			note.run();
			Ui.exec(() -> g.setStatus(KernelStatus.DESIGN));
			Event enter = new Event();
			enter.character = SWT.CR;
			// Enter on the twistie expands the section as a keyboard user would; back in DESIGN,
			// all four values then read true.
			first(section(tab, "optional list"), Twistie.class).notifyListeners(SWT.KeyDown, enter);
			note.run();
			assertEquals(List.of(true, true, false, true, false, false, false, false, true, true, true, true), seen);
		});
	}
}
