package eu.zenladex.commands.provider.util;

import eu.zenladex.commands.NamedElement;

import org.eclipse.emf.edit.command.AbstractOverrideableCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Command renaming a {@link NamedElement}, with undo and redo support.
 */
public class RenameCommand extends AbstractOverrideableCommand {
    private final NamedElement elem;
    private final String oldName;
    private final String newName;

    /**
     * @param domain
     * @param elem
     * @param newName
     */
    public RenameCommand(EditingDomain domain, NamedElement elem, String newName) {
        // The label uses the name held before the rename, e.g. "Rename a to b".
        super(domain, "Rename " + elem.getName() + " to " + newName);
        this.elem = elem;
        // Captured at construction, so undo restores the name the element had when the command was
        // created, not when it was executed.
        this.oldName = elem.getName();
        this.newName = newName;
    }

    @Override
    protected boolean prepare() {
        return true;
    }

    @Override
    public void doUndo() {
        elem.setName(oldName);
    }

    @Override
    public void doRedo() {
        elem.setName(newName);
    }

    public void doExecute() {
        elem.setName(newName);
        // The new name must keep the element's ID unique; a refused name is put back
        if (!CommandsEditUtils.checkValidID(elem)) {
            elem.setName(oldName);
            throw new RuntimeException("Duplicate element");
        }
    }

}
