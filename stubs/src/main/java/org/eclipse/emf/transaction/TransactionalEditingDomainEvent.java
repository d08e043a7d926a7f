/*
 * Small replacement for the EMF Transaction API (org.eclipse.emf.transaction), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.transaction;

import java.util.EventObject;

/**
 * An event of the lifecycle of a transaction, given to the {@link TransactionalEditingDomainListener}s; the
 * source is the editing domain.
 */
public class TransactionalEditingDomainEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final transient Transaction transaction;

	public TransactionalEditingDomainEvent(final TransactionalEditingDomain source, final Transaction transaction) {
		super(source);
		this.transaction = transaction;
	}

	/** @return the transaction the event is about */
	public Transaction getTransaction() {
		return this.transaction;
	}
}
