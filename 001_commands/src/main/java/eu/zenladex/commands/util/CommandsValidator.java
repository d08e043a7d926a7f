/*
 * Validates model objects of the commands package. Any value that is not an EObject passes, and an
 * EObject is checked against every default EMF constraint and then against the invariants of its
 * Command and NamedElement types.
 */
package eu.zenladex.commands.util;

import java.util.Map;

import org.eclipse.emf.common.util.DiagnosticChain;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.EObjectValidator;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.NamedElement;

/**
 * The validator of the commands package: EMF's default constraints, then the model's invariants
 * {@link Command#hasNoCircularDependencies} and {@link NamedElement#hasValidName}.
 */
public class CommandsValidator extends EObjectValidator {
	/**
	 * This shared instance is created once when the class loads.
	 */
	public static final CommandsValidator INSTANCE = new CommandsValidator();

	@Override
	protected EPackage getEPackage() {
		return CommandsPackage.eINSTANCE;
	}

	@Override
	public boolean validate(int classifierID, Object value, DiagnosticChain diagnostics, Map<Object, Object> context) {
		if (!(value instanceof EObject))
			return true;
		boolean result = validate_EveryDefaultConstraint((EObject) value, diagnostics, context);
		// After a failure, a later check runs only when diagnostics are being collected, so every
		// problem gets reported. For example, if a default constraint fails and diagnostics is
		// null, hasNoCircularDependencies is skipped and false is returned.
		if (value instanceof Command && (result || diagnostics != null))
			result &= ((Command) value).hasNoCircularDependencies(diagnostics, context);
		if (value instanceof NamedElement && (result || diagnostics != null))
			result &= ((NamedElement) value).hasValidName(diagnostics, context);
		return result;
	}
}
