/*
 * Small replacement for the EMF Transaction API (org.eclipse.emf.transaction), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.Command;

/**
 * A {@link ResourceSetListener} that does nothing until a subclass overrides it.
 */
public class ResourceSetListenerImpl implements ResourceSetListener {

	private final NotificationFilter filter;

	/** Listens to every notification that is not a touch ({@link NotificationFilter#NOT_TOUCH}). */
	public ResourceSetListenerImpl() {
		this(NotificationFilter.NOT_TOUCH);
	}

	/**
	 * @param filter
	 *            the filter of the notifications this listener is given
	 */
	public ResourceSetListenerImpl(final NotificationFilter filter) {
		this.filter = filter;
	}

	@Override
	public NotificationFilter getFilter() {
		return this.filter;
	}

	@Override
	public Command transactionAboutToCommit(final ResourceSetChangeEvent event) throws RollbackException {
		return null;
	}
}
