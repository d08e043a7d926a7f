package eu.zenladex.commands;

/**
 * <!-- begin-user-doc -->
 * Defines a 'element' that can be referenced through an 'id'. This is
 * the superclass of any 'element' that can be used by a figure or a
 * {@link Command} link.
 * <!-- end-user-doc -->
 *
 * @see eu.zenladex.commands.CommandsPackage#getUsable()
 * @model
 * @generated
 */
public interface Usable extends Referrable {
	
}
