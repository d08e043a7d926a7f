/*
 * Small replacement for the EMF Transaction API (org.eclipse.emf.transaction), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.Command;

/**
 * A listener to the changes made in the transactions of a {@link TransactionalEditingDomain}, registered with
 * {@link TransactionalEditingDomain#addResourceSetListener}. When a root transaction is about to commit, it is
 * given the notifications that pass its filter; the command it returns (a trigger) runs in the same
 * transaction, and the notifications of the triggers are handed round again.
 */
public interface ResourceSetListener {

	/** @return the filter of the notifications this listener is given */
	NotificationFilter getFilter();

	/**
	 * @param event
	 *            the notifications that pass the filter, with the committing transaction
	 * @return a command to execute in the transaction before it commits, or <code>null</code>
	 * @throws RollbackException
	 *             to roll the whole transaction back
	 */
	Command transactionAboutToCommit(ResourceSetChangeEvent event) throws RollbackException;
}
