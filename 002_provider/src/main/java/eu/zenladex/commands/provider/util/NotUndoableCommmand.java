package eu.zenladex.commands.provider.util;

import eu.zenladex.utils.ErrorReport;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandWrapper;

/**
 * Wraps a command so that it cannot be undone; undo and redo only report an error.
 */
public class NotUndoableCommmand extends CommandWrapper {

    public NotUndoableCommmand(Command cmd) {
        super(cmd);
    }

    /**
     * Reporting false lets callers that check canUndo avoid undo and redo, which only report an
     * error and never revert the wrapped command.
     */
    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public void undo() {
        ErrorReport.reportWithStack("Cannot undo me!");
    }

    @Override
    public void redo() {
        ErrorReport.reportWithStack("Cannot redo me!");
    }
}
