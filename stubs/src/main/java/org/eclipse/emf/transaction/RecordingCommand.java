/*
 * Small replacement for the EMF Transaction API (org.eclipse.emf.transaction), which no registry serves:
 * written from its callers in this project and the API's documented behaviour.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;

/**
 * A command whose subclass changes the model directly in {@link #doExecute()}: the changes are recorded, so undo
 * and redo come for free.
 */
public abstract class RecordingCommand extends AbstractCommand {

	private final TransactionalEditingDomain domain;
	private ChangeDescription change;

	public RecordingCommand(final TransactionalEditingDomain domain) {
		this(domain, null);
	}

	public RecordingCommand(final TransactionalEditingDomain domain, final String label) {
		super(label);
		this.domain = domain;
	}

	/** Makes the changes of this command. */
	protected abstract void doExecute();

	@Override
	protected boolean prepare() {
		return true;
	}

	@Override
	public void execute() {
		final ChangeRecorder recorder = new ChangeRecorder(this.domain.getResourceSet());
		try {
			doExecute();
		} finally {
			this.change = recorder.endRecording();
			recorder.dispose();
		}
	}

	@Override
	public boolean canUndo() {
		return this.change != null;
	}

	@Override
	public void undo() {
		this.change.applyAndReverse();
	}

	@Override
	public void redo() {
		this.change.applyAndReverse();
	}
}
