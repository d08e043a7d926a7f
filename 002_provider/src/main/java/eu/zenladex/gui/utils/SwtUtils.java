package eu.zenladex.gui.utils;

import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * SWT helpers.
 */
public final class SwtUtils {
	private SwtUtils() {
	}

	/** The display of the current thread, else the default one. */
	public static Display getDisplay() {
		final Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	/** The active shell of the display, or null. */
	public static Shell getShell() {
		return getDisplay().getActiveShell();
	}

	/** The composite itself or its nearest ancestor that is an instance of type, or null. */
	public static Composite getComposite(final Composite composite, final Class<?> type) {
		Composite c = composite;
		while (c != null && !type.isInstance(c)) {
			c = c.getParent();
		}
		return c;
	}

	/** JFace's standard error decoration for fields. */
	public static FieldDecoration getFieldDecorationError() {
		return FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
	}
}
