package eu.zenladex.commands.util;

import com.google.common.collect.ImmutableList;

import eu.zenladex.utils.ErrorReport;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Parses commands' annotations to extract additional data from them.
 */
public class CommandAnnotation {
	
	/**
	 * Retrieves a string-type annotation value associated with a given type.
	 * 
	 * @param namespace the namespace for the annotation
	 * @param element the element to query
	 * @param type the type of the annotation
	 * 
	 * @return the annotation (null if nothing was found)
	 */
	public static @Nullable String getAnnotationValue(String namespace, EClass element, String type) {
		return getAnnotationValue(namespace, element, type, false);
	}

	/**
	 * Retrieves a string-type annotation value associated with a given type.
	 * 
	 * @param namespace the namespace for the annotation
	 * @param element the element to query
	 * @param type the type of the annotation
	 * @param superTypes if true, superclasses are also queried
	 * 
	 * @return the annotation (null if nothing was found)
	 */
	public static @Nullable String getAnnotationValue(String namespace, EClass element, String type, boolean superTypes) {
		// The element's own annotation wins; supertypes are consulted only when it has no value
		// for this key.
		final EAnnotation annotation = element.getEAnnotation(namespace);
		if (annotation != null) {
			final @Nullable String value = annotation.getDetails().get(type);
			if (value != null) return value;
		}
		
		if (!superTypes) return null;

		// The search is depth-first in declared supertype order, and the first non-null value is
		// returned, so earlier supertypes take precedence over later ones.
		for (final EClass eSuperClass : element.getESuperTypes()) {
			final String value = getAnnotationValue(namespace, eSuperClass, type, superTypes);
			if (value != null) return value;
		}
		
		return null;
	}
	
	/**
	 * Retrieves and decodes an annotation value which is formatted as a list of comma-separated strings.
	 * 
	 * Space (and tab) characters adjacent to commas are automatically stripped.
	 * 
	 * @param namespace the namespace for the annotation
	 * @param element the element to query
	 * @param type the type of the annotation
	 * 
	 * @return the list of all the decoded values (null if nothing was found)
	 */
	public static @Nullable Iterable<String> getAnnotationValues(String namespace, EClass element, String type) {
		// Supertypes are never searched here.
		final String encoded = getAnnotationValue(namespace, element, type, false);
		if (encoded == null) return null;
		
		// split keeps inner empty parts but drops trailing ones: "a,,b" gives "a", "", "b", while
		// "a,b," gives "a", "b". An empty value yields one empty string.
		final String[] decoded = encoded.split(",");
		final ImmutableList.Builder<String> builder = ImmutableList.builder();
		
		// trim strips all leading and trailing whitespace and control characters from each part,
		// not only spaces and tabs.
		for (final String n : decoded) builder.add(n.trim());
		
		return builder.build();
	}
	
	/**
	 * Retrieves and decodes a numeric double-type annotation value.
	 * 
	 * Warning: invalid numeric values are reported, then a "NaN" value is returned.
	 * 
	 * @param namespace the namespace for the annotation
	 * @param element the element to query
	 * @param type the type of the annotation
	 * 
	 * @return the decoded value; if it could not be decoded, a "NaN" is returned
	 */
	public static double getAnnotationDouble(String namespace, EClass element, String type) {
		return getAnnotationDouble(namespace, element, type, false);
	}
	
	/**
	 * Retrieves and decodes a numeric double-type annotation value.
	 * 
	 * Warning: invalid numeric values are reported, then a "NaN" value is returned.
	 * 
	 * @param namespace the namespace for the annotation
	 * @param element the element to query
	 * @param type the type of the annotation
	 * @param superTypes if true, superclasses are also queried
	 * 
	 * @return the decoded value; if it could not be decoded, a "NaN" is returned
	 */
	public static double getAnnotationDouble(String namespace, EClass element, String type, boolean superTypes) {
		try {
			// Double.valueOf ignores surrounding whitespace and also accepts forms such as "1e3"
			// and "NaN".
			return Double.valueOf(getAnnotationValue(namespace, element, type, superTypes));
		} catch (NumberFormatException | NullPointerException e) {
			// A missing annotation (null) is reported as an invalid number.
			ErrorReport.report("Error reading ns:" + namespace + " class:" + element.getName() + " type:" + type + " recursive:" + superTypes, e);
			// NaN never equals itself, so callers must test with Double.isNaN.
			return Double.NaN;
		}
	}

	// Generic annotations
	
	/**
	 * Retrieves a string-type annotation value associated with a given
	 * EModelElement type.
	 * 
	 * @param namespace the namespace for the annotation
	 * @param eModelElement the element to query
	 * @param type the type of the annotation
	 * 
	 * @return the annotation value (null if nothing was found)
	 */
	public static @Nullable String getGenericAnnotation(String namespace, EModelElement eModelElement, String type) {
		// Unlike getAnnotationValue, this accepts any EModelElement and never searches supertypes.
		final EAnnotation annotation = eModelElement.getEAnnotation(namespace);
		if (annotation != null) {
			final @Nullable String value = annotation.getDetails().get(type);
			if (value != null) return value;
		}
		
		return null;
	}
	
	/**
	 * Retrieves and decodes an integer-type annotation value associated with a given
	 * EModelElement type.
	 * 
	 * Warning: invalid numeric values are reported, then "defValue" is returned.
	 * 
	 * @param namespace the namespace for the annotation
	 * @param eModelElement the element to query
	 * @param type the type of the annotation
	 * @param defValue value returned if the annotation was not found or if there was
	 * an error while decoding it
	 * 
	 * @return the decoded value (defValue if nothing was found or there was an error)
	 */
	public static int getGenericAnnotationInteger(String namespace, EModelElement eModelElement, String type, int defValue) {
		try {
			final String value = getGenericAnnotation(namespace, eModelElement, type);
			// A missing value returns defValue without any report; only unparsable text is
			// reported.
			if (value == null) return defValue;
			// Integer.valueOf allows only an optional sign and digits. Text like " 3" or values
			// outside the int range throw and fall back to defValue.
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			ErrorReport.report("Error reading ns:" + namespace + " eModelElement:" + eModelElement.toString() + " type:" + type, e);
			return defValue;
		}
	}

}
