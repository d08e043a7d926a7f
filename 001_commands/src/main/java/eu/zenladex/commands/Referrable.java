/*
 * Base EMF object type that exposes an id; Command, Usable and AutoDependency extend it to become
 * referable.
 */
package eu.zenladex.commands;

import org.eclipse.emf.ecore.EObject;

public interface Referrable extends EObject {
	public String getId();
}
