/*
 * Small replacement for the EMF Transaction API (org.eclipse.emf.transaction), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.transaction;

import java.util.EventObject;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;

/**
 * The notifications of a transaction that a {@link ResourceSetListener} is given; the source is the editing
 * domain.
 */
public class ResourceSetChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final transient Transaction transaction;
	private final transient List<Notification> notifications;

	public ResourceSetChangeEvent(final TransactionalEditingDomain source, final Transaction transaction,
			final List<Notification> notifications) {
		super(source);
		this.transaction = transaction;
		this.notifications = notifications;
	}

	/** @return the transaction that made the changes */
	public Transaction getTransaction() {
		return this.transaction;
	}

	/** @return the notifications that passed the listener's filter, in the order they were sent */
	public List<Notification> getNotifications() {
		return this.notifications;
	}
}
