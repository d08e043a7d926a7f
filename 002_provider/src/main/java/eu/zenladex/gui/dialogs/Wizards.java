package eu.zenladex.gui.dialogs;

import org.eclipse.jface.wizard.WizardDialog;

/**
 * Wizard dialog helpers.
 */
public final class Wizards {
	private static final int WIDE_PAGE_WIDTH = 800;
	private static final int WIDE_PAGE_HEIGHT = 400;

	private Wizards() {
	}

	/** Gives the dialog's pages a wide minimum size. */
	public static void setPageSizeToWide(final WizardDialog dialog) {
		dialog.setPageSize(WIDE_PAGE_WIDTH, WIDE_PAGE_HEIGHT);
	}
}
