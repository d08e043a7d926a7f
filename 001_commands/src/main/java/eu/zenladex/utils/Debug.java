package eu.zenladex.utils;

import java.util.Arrays;

/**
 * Debug output on standard error. Off unless the system property {@code zenladex.debug} is set:
 * {@code true} turns it on, {@code explicit} turns on the verbose output too.
 */
public final class Debug {
	private Debug() {
	}

	public static boolean isEnabled() {
		return isEnabledExplicitly() || Boolean.getBoolean("zenladex.debug");
	}

	/** Whether the verbose output was asked for. */
	public static boolean isEnabledExplicitly() {
		return "explicit".equals(System.getProperty("zenladex.debug"));
	}

	public static void log(String message) {
		if (isEnabled())
			System.err.println("DEBUG: " + message);
	}

	/** Logs the objects with the current stack, when the verbose output is on. */
	public static void trace(Object... objects) {
		if (isEnabledExplicitly()) {
			log(Arrays.deepToString(objects));
			new Throwable("Traced at").printStackTrace();
		}
	}
}
