package eu.zenladex.commands;

import java.util.Map;

import org.eclipse.emf.common.util.DiagnosticChain;
import org.eclipse.emf.common.util.EList;

/**
 * A Command is itself a Referrable, so its dependsOn and provides lists may hold other commands;
 * those links form the graph that hasNoCircularDependencies checks for cycles.
 */
public interface Command extends Referrable {
	
	/**
	 * Prevents circular dependencies of procedures built
	 * from {@link Command} objects.
	 * @param diagnostics object that reports statuses
	 * @param context tags for validation - see Eclipse Validator API
	 * @return true when diagnostic status is OK, false otherwise
	 */
	boolean hasNoCircularDependencies(DiagnosticChain diagnostics, Map<?, ?> context);
	
	/**
	 * Returns the "doAfter" links for this {@link Command},
	 * meaning the elements that this command depends on (
	 * read or require).
	 * @return an EList of {@link Referrable} objects
	 */
	public EList<Referrable> dependsOn();
	
	/**
	 * Returns the "provides" links for this {@link Command},
	 * meaning the elements that this command creates or written.
	 * @return an EList of {@link Referrable} objects
	 */
	public EList<Referrable> provides();
}
