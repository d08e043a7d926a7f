/*
 * Small replacement for the EMF Transaction API (org.eclipse.emf.transaction), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.transaction.util;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Look-ups around transactional editing domains.
 */
public final class TransactionUtil {
	private TransactionUtil() {
	}

	/**
	 * @param eObject
	 *            an object
	 * @return the transactional domain of the object's resource set, or <code>null</code> if it has none
	 */
	public static TransactionalEditingDomain getEditingDomain(final EObject eObject) {
		final EditingDomain domain = AdapterFactoryEditingDomain.getEditingDomainFor(eObject);
		return domain instanceof TransactionalEditingDomain ? (TransactionalEditingDomain) domain : null;
	}

	/**
	 * @param domain
	 *            a domain
	 * @param adapterType
	 *            an interface, e.g. {@link TransactionalEditingDomain.Lifecycle}
	 * @return the domain seen as <code>adapterType</code>, or <code>null</code> if it does not provide it
	 */
	public static <T> T getAdapter(final TransactionalEditingDomain domain, final Class<? extends T> adapterType) {
		return adapterType.isInstance(domain) ? adapterType.cast(domain) : null;
	}
}
