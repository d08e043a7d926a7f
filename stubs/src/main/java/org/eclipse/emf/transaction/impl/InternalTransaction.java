/*
 * Small replacement for the EMF Transaction API (org.eclipse.emf.transaction), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.transaction.impl;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.transaction.Transaction;

/**
 * The side of a {@link Transaction} that the domain and its close friends use.
 */
public interface InternalTransaction extends Transaction {

	/** @return whether the transaction is reverting its changes */
	boolean isRollingBack();

	/**
	 * Marks the transaction to roll back instead of committing when it closes.
	 *
	 * @param status
	 *            the reason
	 */
	void abort(IStatus status);
}
