/*
 * Small replacement for the EMF Transaction API (org.eclipse.emf.transaction), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.transaction.impl;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandWrapper;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.transaction.RollbackException;

/**
 * The command stack of a {@link TransactionalEditingDomainImpl}. A command executed while no transaction is open
 * runs in a root transaction and goes on the undo stack with all the changes of that transaction (its triggers'
 * included), which undo and redo revert and re-apply; one that rolls back goes nowhere. A command executed while a
 * transaction is open runs in a nested transaction, and its changes belong to the open one.
 */
class TransactionalCommandStackImpl extends BasicCommandStack {

	TransactionalEditingDomainImpl domain;

	@Override
	public void execute(final Command command) {
		if (this.domain.getActiveTransaction() == null) {
			super.execute(command == null ? null : new TransactionalCommand(command));
		} else if (command != null && command.canExecute()) {
			try {
				this.domain.run(command::execute, true);
			} catch (final RollbackException e) {
				handleError(e);
			}
		}
	}

	@Override
	protected void handleError(final Exception exception) {
		final Throwable cause = exception instanceof WrappedException ? exception.getCause() : exception;
		// a cancelled transaction (e.g. a cancelled dialog) is no error
		if (!(cause instanceof RollbackException) || ((RollbackException) cause).getStatus().getSeverity() != IStatus.CANCEL) {
			super.handleError(exception);
		}
	}

	/** A command run in a root transaction, undone and redone through the changes of the transaction. */
	private final class TransactionalCommand extends CommandWrapper {
		private ChangeDescription change;

		TransactionalCommand(final Command command) {
			super(command);
		}

		@Override
		public void execute() {
			this.change = replay(super::execute, true);
		}

		@Override
		public boolean canUndo() {
			// a command that cannot be undone (e.g. NotUndoableCommmand) stays so
			return this.change != null && super.canUndo();
		}

		@Override
		public void undo() {
			replay(this.change::applyAndReverse, false);
		}

		@Override
		public void redo() {
			replay(this.change::applyAndReverse, false);
		}

		private ChangeDescription replay(final Runnable body, final boolean triggers) {
			try {
				return TransactionalCommandStackImpl.this.domain.run(body, triggers);
			} catch (final RollbackException e) {
				throw new WrappedException(e);
			}
		}
	}
}
