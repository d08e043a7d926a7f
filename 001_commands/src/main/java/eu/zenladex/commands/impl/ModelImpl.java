package eu.zenladex.commands.impl;

import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.Model;

import org.eclipse.emf.ecore.EClass;

/**
 * This is the implementation for the top element in the model hierarchy.
 */
public class ModelImpl extends CommandContainerImpl implements Model {
	/**
	 * Basic constructor; this should NOT be invoked directly!
	 */
	protected ModelImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Reflective EMF calls use this to resolve features against the MODEL metaclass.
		return CommandsPackage.Literals.MODEL;
	}

}
