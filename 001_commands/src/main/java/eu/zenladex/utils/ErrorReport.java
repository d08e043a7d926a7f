package eu.zenladex.utils;

/**
 * Error-report facade: reports problems on standard error.
 * {@link #isEnabled()} gates sanity checks, {@link #isEnabledExtensive()} the costlier ones, which are off
 * unless the system property {@code zenladex.errorreport.extensive} is {@code true}.
 */
public final class ErrorReport {
	private ErrorReport() {
	}

	public static boolean isEnabled() {
		return true;
	}

	public static boolean isEnabledExtensive() {
		return Boolean.getBoolean("zenladex.errorreport.extensive");
	}

	public static void report(String message) {
		System.err.println("ERROR: " + message);
	}

	public static void report(Throwable t) {
		report(String.valueOf(t.getMessage()), t);
	}

	public static void report(String message, Throwable t) {
		report(message);
		t.printStackTrace();
	}

	/** Reports the message with the current stack. */
	public static void reportWithStack(String message) {
		report(message, new Throwable("Reported at"));
	}

	/** Reports the exception, then throws it. */
	public static void reportAndThrow(RuntimeException e) {
		report(e);
		throw e;
	}
}
