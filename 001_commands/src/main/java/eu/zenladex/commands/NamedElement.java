package eu.zenladex.commands;

import java.util.Map;

import org.eclipse.emf.common.util.DiagnosticChain;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * Defines an 'Element' that can be referenced through a 'name',
 * i.e. a label following java convention on identifiers.
 * <!-- end-user-doc -->
 *
 * @see eu.zenladex.commands.CommandsPackage#getNamedElement()
 * @model
 * @generated
 */
public interface NamedElement extends EObject {
	
	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see #setName(String)
	 * @see eu.zenladex.commands.CommandsPackage#getNamedElement_Name()
	 * @model
	 * @generated
	 */
	String getName();

	/**
	 * Sets the value of the '{@link eu.zenladex.commands.NamedElement#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #getName()
	 * @generated
	 */
	void setName(String value);
	
	/**
	 * Prevents invalid / duplicate 'name' for the object.
	 * @param diagnostics object that reports statuses
	 * @param context tags for validation - see Eclipse Validator API
	 * @return true when diagnostic status is OK, false otherwise
	 */
	boolean hasValidName(DiagnosticChain diagnostics, Map<?, ?> context);

} // NamedElement
