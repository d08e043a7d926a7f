package eu.zenladex.commands;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Commands held here are contained, so each has one container; commands that are also containers
 * nest, and KernelStatus.setStatus walks every level.
 */
public interface CommandContainer extends EObject {
	/**
	 * Returns the value of the '<em><b>Commands</b></em>' containment reference list.
	 * 
	 * @return the value of the '<em>Commands</em>' containment reference list.
	 * @see eu.zenladex.commands.CommandsPackage#getCommandContainer_Commands()
	 */
	EList<Command> getCommands();
	
	/**
	 * Returns a new list filled with the {@link Referrable} objects
	 * that are provided within this {@link CommandContainer}.
	 * @return the provided objects
	 */
	EList<Referrable> providesInternally();

}
