package eu.zenladex.utils.exceptions;

/**
 * Thrown when a looked-up object does not exist.
 */
public class ObjectNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public ObjectNotFoundException(String message) {
		super(message);
	}
}
