/*
 * Small replacement for the EMF Transaction API (org.eclipse.emf.transaction), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.transaction;

/**
 * A {@link TransactionalEditingDomainListener} that does nothing until a subclass overrides it.
 */
public class TransactionalEditingDomainListenerImpl implements TransactionalEditingDomainListener {

	@Override
	public void transactionClosing(final TransactionalEditingDomainEvent event) {
		// nothing by default
	}

	@Override
	public void transactionClosed(final TransactionalEditingDomainEvent event) {
		// nothing by default
	}
}
