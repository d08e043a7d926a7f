/*
 * Abstract Referrable subtype tied to the USABLE model class, adding no state beyond the inherited
 * id.
 */
package eu.zenladex.commands.impl;

import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.Usable;

import org.eclipse.emf.ecore.EClass;

public abstract class UsableImpl extends ReferrableImpl implements Usable {
	protected UsableImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return CommandsPackage.Literals.USABLE;
	}

}
