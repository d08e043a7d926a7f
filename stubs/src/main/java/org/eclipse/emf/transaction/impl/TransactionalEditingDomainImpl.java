/*
 * Small replacement for the EMF Transaction API (org.eclipse.emf.transaction), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.transaction.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListener;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.TransactionalEditingDomainEvent;
import org.eclipse.emf.transaction.TransactionalEditingDomainListener;

/**
 * A transactional editing domain on EMF Edit's {@link AdapterFactoryEditingDomain}: its command stack runs every
 * command in a transaction, which records its changes with a ChangeRecorder, so that it can be rolled back, undone
 * and redone as a whole.
 */
public class TransactionalEditingDomainImpl extends AdapterFactoryEditingDomain
		implements InternalTransactionalEditingDomain, TransactionalEditingDomain.Lifecycle {

	private static final String PLUGIN_ID = "org.eclipse.emf.transaction";

	private final List<ResourceSetListener> listeners = new CopyOnWriteArrayList<>();
	private final List<TransactionalEditingDomainListener> lifecycleListeners = new CopyOnWriteArrayList<>();
	private TransactionImpl active;

	public TransactionalEditingDomainImpl(final AdapterFactory adapterFactory) {
		super(adapterFactory, new TransactionalCommandStackImpl());
		((TransactionalCommandStackImpl) this.commandStack).domain = this;
	}

	@Override
	public void addResourceSetListener(final ResourceSetListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void removeResourceSetListener(final ResourceSetListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public void addTransactionalEditingDomainListener(final TransactionalEditingDomainListener listener) {
		this.lifecycleListeners.add(listener);
	}

	@Override
	public void removeTransactionalEditingDomainListener(final TransactionalEditingDomainListener listener) {
		this.lifecycleListeners.remove(listener);
	}

	@Override
	public InternalTransaction getActiveTransaction() {
		return this.active;
	}

	/**
	 * Runs <code>body</code> in a new transaction, nested in the active one if there is one.
	 *
	 * @param triggers
	 *            whether the ResourceSetListeners are asked before a root transaction commits
	 * @return the changes of the transaction (for a root, all the changes that it and its nested ones made)
	 * @throws RollbackException
	 *             if the transaction rolled back: <code>body</code> failed, the transaction was aborted, or a
	 *             listener asked for it
	 */
	ChangeDescription run(final Runnable body, final boolean triggers) throws RollbackException {
		final TransactionImpl tx = new TransactionImpl(this, this.active, triggers);
		this.active = tx;
		try {
			try {
				body.run();
				if (tx.parent == null && tx.triggers && tx.abortStatus == null) {
					precommit(tx);
				}
			} catch (final RollbackException e) {
				tx.abort(e.getStatus());
			} catch (final RuntimeException e) {
				tx.abort(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(e.getMessage()), e));
			}
			ChangeDescription change = null;
			if (tx.abortStatus != null) {
				tx.rollback();
			} else {
				change = tx.recorder.endRecording();
			}
			final TransactionalEditingDomainEvent event = new TransactionalEditingDomainEvent(this, tx);
			this.lifecycleListeners.forEach(l -> l.transactionClosing(event));
			this.active = tx.parent;
			this.lifecycleListeners.forEach(l -> l.transactionClosed(event));
			if (tx.abortStatus != null) {
				throw new RollbackException(tx.abortStatus);
			}
			return change;
		} finally {
			this.active = tx.parent;
			tx.recorder.dispose();
		}
	}

	/**
	 * Hands the notifications of <code>tx</code> to the listeners and runs the commands they return in it, then
	 * does the same with the notifications of those commands, until no command is returned.
	 */
	private void precommit(final TransactionImpl tx) throws RollbackException {
		int from = 0;
		while (from < tx.notifications.size()) {
			final List<Notification> round = new ArrayList<>(tx.notifications.subList(from, tx.notifications.size()));
			from = tx.notifications.size();
			final List<Command> commands = new ArrayList<>();
			for (final ResourceSetListener listener : this.listeners) {
				final List<Notification> passed = round.stream().filter(listener.getFilter()::matches).collect(Collectors.toList());
				if (!passed.isEmpty()) {
					final Command command = listener.transactionAboutToCommit(
							new ResourceSetChangeEvent(this, tx, Collections.unmodifiableList(passed)));
					if (command != null) {
						commands.add(command);
					}
				}
			}
			for (final Command command : commands) {
				if (command.canExecute()) {
					command.execute();
				}
			}
		}
	}

	/** The factory behind {@link TransactionalEditingDomain.Factory#INSTANCE}. */
	public static class FactoryImpl implements TransactionalEditingDomain.Factory {
		@Override
		public TransactionalEditingDomain createEditingDomain() {
			return new TransactionalEditingDomainImpl(new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE));
		}
	}
}
