/*
 * Keeps an ordered list of commands that this model object owns, creating the list on first
 * access. The reflective EMF accessors (eGet, eSet, eUnset, eIsSet, eInverseRemove) handle the
 * commands feature ID by working on that list and pass every other feature ID to the superclass.
 * Because the list is a containment list, adding a command makes this object its container, which
 * is what CommandImpl.hasNoCircularDependencies reads to find sibling commands.
 */
package eu.zenladex.commands.impl;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandContainer;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.Referrable;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public abstract class CommandContainerImpl extends EObjectImpl implements CommandContainer {
    /**
     * The cached value of the '{@link #getCommands() <em>Commands</em>}'
     * containment reference list.
     *
     * @see #getCommands()
     */
    protected EList<Command> commands;

    protected CommandContainerImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return CommandsPackage.Literals.COMMAND_CONTAINER;
    }

    @Override
    public EList<Command> getCommands() {
        if (commands == null) {
            // The containment list records this object as the container of each command added. The
            // feature ID lets change notifications name the commands feature.
            commands = new EObjectContainmentEList<Command>(Command.class, this, CommandsPackage.COMMAND_CONTAINER__COMMANDS);
        }
        return commands;
    }

    /**
     * Returns an empty list.
     */
    @Override
    public EList<Referrable> providesInternally() {
        // ECollections.emptyEList is unmodifiable, so callers must not add to the result.
        return ECollections.emptyEList();
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case CommandsPackage.COMMAND_CONTAINER__COMMANDS:
                // Runs when a contained command is moved to another container. basicRemove drops
                // it from this list without starting a second inverse update.
                return ((InternalEList<?>) getCommands()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case CommandsPackage.COMMAND_CONTAINER__COMMANDS:
                return getCommands();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case CommandsPackage.COMMAND_CONTAINER__COMMANDS:
                // Clearing before adding makes the list equal newValue afterwards. newValue must
                // be a collection of Command, or the cast fails with ClassCastException.
                getCommands().clear();
                getCommands().addAll((Collection<? extends Command>) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case CommandsPackage.COMMAND_CONTAINER__COMMANDS:
                getCommands().clear();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case CommandsPackage.COMMAND_CONTAINER__COMMANDS:
                // Reads the field rather than calling getCommands so a query does not create the
                // list. An empty list counts as unset, matching eUnset, which only clears.
                return commands != null && !commands.isEmpty();
        }
        return super.eIsSet(featureID);
    }

} //CommandContainerImpl
