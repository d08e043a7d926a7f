/*
 * Small replacement for the EMF Transaction API (org.eclipse.emf.transaction), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.transaction;

import org.eclipse.core.runtime.IStatus;

/**
 * Thrown to roll back a committing transaction (e.g. by a {@link ResourceSetListener}), and thrown by a
 * transaction that rolled back.
 */
public class RollbackException extends Exception {
	private static final long serialVersionUID = 1L;

	private final IStatus status;

	/**
	 * @param status
	 *            the reason of the rollback
	 */
	public RollbackException(final IStatus status) {
		super(status.getMessage(), status.getException());
		this.status = status;
	}

	/** @return the reason of the rollback */
	public IStatus getStatus() {
		return this.status;
	}
}
