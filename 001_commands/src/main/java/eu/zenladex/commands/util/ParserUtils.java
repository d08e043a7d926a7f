package eu.zenladex.commands.util;

import com.google.common.base.Strings;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Collection of static utility methods reading the command annotations of the zenladex model.
 */
public class ParserUtils {
	private ParserUtils() {
	}
	
	private static final String NAMESPACE = "http://zenladex.eu/zenladex/commands/2.0.01/namespace.xmi";

	/**
	 * Gets the name of the command.
	 *
	 * @param eClass
	 *            the command class
	 * @return the command name
	 */
	public static String getCommandName(final EClass eClass) {
		return CommandAnnotation.getAnnotationValue(NAMESPACE, eClass, "name", true);
	}

	/**
	 * Gets the value of the specified command. Returns the name of the class if not set.
	 * 
	 * @param eClass
	 *            annotated command class
	 * @return value of the command
	 */
	public static String getCommandValue(final EClass eClass) {
		String value = CommandAnnotation.getAnnotationValue(NAMESPACE, eClass, "value", false);
		if (value == null)
			value = eClass.getName();

		// A missing annotation falls back to the class name. A blank value trims to empty and
		// becomes null, so "  " gives null.
		return Strings.emptyToNull(value.trim());
	}

	/**
	 * Gets the default of the specified command, false if not set.
	 * 
	 * @param eClass
	 *            command class
	 * @return true iff the command should be listed in the command-factory
	 */
	public static boolean isDefaultCommandInFactory(final EClass eClass) {
		// A missing annotation gives null, which parseBoolean reads as false.
		return Boolean.parseBoolean(CommandAnnotation.getAnnotationValue(NAMESPACE, eClass, "default", false));
	}
	
	public static int getCommandOrdering(final EStructuralFeature feature) {
		// Unannotated features get 0 and sort before positive orderings.
		return CommandAnnotation.getGenericAnnotationInteger(NAMESPACE, feature, "ordering", 0);
	}
}
