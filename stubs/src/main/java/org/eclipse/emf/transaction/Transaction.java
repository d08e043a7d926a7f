/*
 * Small replacement for the EMF Transaction API (org.eclipse.emf.transaction), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.transaction;

/**
 * A transaction on a {@link TransactionalEditingDomain}: every command executed on the domain's command stack
 * runs in one. A transaction opened while another is open is nested in it.
 */
public interface Transaction {

	/** @return the transaction this one is nested in, or <code>null</code> for a root transaction */
	Transaction getParent();
}
