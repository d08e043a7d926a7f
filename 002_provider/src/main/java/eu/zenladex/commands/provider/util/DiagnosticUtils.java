package eu.zenladex.commands.provider.util;

import org.eclipse.emf.common.util.Diagnostic;

/**
 * Helpers for EMF diagnostics.
 */
public final class DiagnosticUtils {
	private DiagnosticUtils() {
	}

	/**
	 * The messages of the diagnostic's errors and warnings, one a line; the diagnostic's own message when it
	 * has no such child.
	 */
	public static String getErrorMessage(final Diagnostic diagnostic) {
		final StringBuilder sb = new StringBuilder();
		for (final Diagnostic child : diagnostic.getChildren()) {
			if (child.getSeverity() == Diagnostic.ERROR || child.getSeverity() == Diagnostic.WARNING) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(child.getMessage());
			}
		}
		return sb.length() > 0 ? sb.toString() : diagnostic.getMessage();
	}
}
