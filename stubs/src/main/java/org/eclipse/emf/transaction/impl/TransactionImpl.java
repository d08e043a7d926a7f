/*
 * Small replacement for the EMF Transaction API (org.eclipse.emf.transaction), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.transaction.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;
import org.eclipse.emf.transaction.Transaction;

/**
 * A transaction of a {@link TransactionalEditingDomainImpl}: it records the changes made while it is open, so that
 * it can revert them; a root transaction also collects the notifications for the domain's listeners.
 */
class TransactionImpl implements InternalTransaction {

	final TransactionImpl parent;
	/** whether the domain's ResourceSetListeners are asked before a root transaction commits */
	final boolean triggers;
	/** the notifications sent while a root transaction is open, in order */
	final List<Notification> notifications = new ArrayList<>();
	final ChangeRecorder recorder;
	IStatus abortStatus;
	private boolean rollingBack;

	TransactionImpl(final TransactionalEditingDomainImpl domain, final TransactionImpl parent, final boolean triggers) {
		this.parent = parent;
		this.triggers = triggers;
		this.recorder = parent != null ? new ChangeRecorder() : new ChangeRecorder() {
			@Override
			public void notifyChanged(final Notification notification) {
				super.notifyChanged(notification);
				if (isRecording() && notification.getEventType() != Notification.REMOVING_ADAPTER) {
					TransactionImpl.this.notifications.add(notification);
				}
			}
		};
		this.recorder.beginRecording(Collections.singleton(domain.getResourceSet()));
	}

	@Override
	public Transaction getParent() {
		return this.parent;
	}

	@Override
	public boolean isRollingBack() {
		return this.rollingBack;
	}

	@Override
	public void abort(final IStatus status) {
		this.abortStatus = status;
	}

	/** Reverts every change made since the transaction opened. */
	void rollback() {
		this.rollingBack = true;
		try {
			this.recorder.endRecording().apply();
		} finally {
			this.rollingBack = false;
		}
	}
}
