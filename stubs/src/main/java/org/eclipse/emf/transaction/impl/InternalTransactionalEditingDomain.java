/*
 * Small replacement for the EMF Transaction API (org.eclipse.emf.transaction), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.transaction.impl;

import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * The side of a {@link TransactionalEditingDomain} that its close friends use.
 */
public interface InternalTransactionalEditingDomain extends TransactionalEditingDomain {

	/** @return the innermost open transaction, or <code>null</code> if none is open */
	InternalTransaction getActiveTransaction();
}
