/*
 * Small replacement for the EMF Transaction API (org.eclipse.emf.transaction), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Selects the notifications that a {@link ResourceSetListener} is given. Filters combine with {@link #and} and
 * {@link #or}; own filters extend {@link Custom}.
 */
public abstract class NotificationFilter {

	/** Matches every notification that changes something (not a touch). */
	public static final NotificationFilter NOT_TOUCH = new NotificationFilter() {
		@Override
		public boolean matches(final Notification notification) {
			return !notification.isTouch();
		}
	};

	NotificationFilter() {
	}

	/**
	 * @param notification
	 *            a notification
	 * @return whether the notification passes this filter
	 */
	public abstract boolean matches(Notification notification);

	/**
	 * @param feature
	 *            a feature
	 * @return a filter matching the notifications of that feature
	 */
	public static NotificationFilter createFeatureFilter(final EStructuralFeature feature) {
		return new NotificationFilter() {
			@Override
			public boolean matches(final Notification notification) {
				return notification.getFeature() == feature;
			}
		};
	}

	/** @return a filter matching the notifications that pass both this and <code>other</code> */
	public NotificationFilter and(final NotificationFilter other) {
		return new NotificationFilter() {
			@Override
			public boolean matches(final Notification notification) {
				return NotificationFilter.this.matches(notification) && other.matches(notification);
			}
		};
	}

	/** @return a filter matching the notifications that pass this or <code>other</code> */
	public NotificationFilter or(final NotificationFilter other) {
		return new NotificationFilter() {
			@Override
			public boolean matches(final Notification notification) {
				return NotificationFilter.this.matches(notification) || other.matches(notification);
			}
		};
	}

	/** The base of the filters that clients write. */
	public abstract static class Custom extends NotificationFilter {
		public Custom() {
		}
	}
}
