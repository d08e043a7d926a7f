/*
 * Small replacement for the EMF Transaction API (org.eclipse.emf.transaction), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.transaction;

/**
 * A listener to the lifecycle of the transactions of a domain, root and nested, registered through
 * {@link TransactionalEditingDomain.Lifecycle}.
 */
public interface TransactionalEditingDomainListener {

	/**
	 * The transaction is still the active one and its changes are final: its triggers have run, or it has rolled
	 * back.
	 */
	void transactionClosing(TransactionalEditingDomainEvent event);

	/** The transaction is closed: committed or rolled back, and no longer active. */
	void transactionClosed(TransactionalEditingDomainEvent event);
}
