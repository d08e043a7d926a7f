/*
 * Small replacement for the EMF Transaction API (org.eclipse.emf.transaction), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.impl.TransactionalEditingDomainImpl;

/**
 * An EMF editing domain whose command stack runs every command in a transaction. A transaction can be rolled back
 * as a whole, and the {@link ResourceSetListener}s of the domain add their triggers to it before it commits.
 */
public interface TransactionalEditingDomain extends EditingDomain {

	/** @param listener a listener to the transactions of this domain */
	void addResourceSetListener(ResourceSetListener listener);

	/** @param listener a listener added before */
	void removeResourceSetListener(ResourceSetListener listener);

	/** Makes editing domains. */
	interface Factory {
		Factory INSTANCE = new TransactionalEditingDomainImpl.FactoryImpl();

		/** @return a new domain, with a new resource set */
		TransactionalEditingDomain createEditingDomain();
	}

	/**
	 * Registration of the lifecycle listeners of a domain, got with
	 * <code>TransactionUtil.getAdapter(domain, TransactionalEditingDomain.Lifecycle.class)</code>.
	 */
	interface Lifecycle {
		void addTransactionalEditingDomainListener(TransactionalEditingDomainListener listener);

		void removeTransactionalEditingDomainListener(TransactionalEditingDomainListener listener);
	}
}
