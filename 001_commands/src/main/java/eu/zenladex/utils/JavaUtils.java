package eu.zenladex.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import com.google.common.collect.Iterables;

/**
 * Small helpers around Java objects and collections.
 */
public final class JavaUtils {
	/** Valid names: Java identifiers. */
	public static final Pattern nameValidator = Pattern.compile("[\\p{javaJavaIdentifierStart}][\\p{javaJavaIdentifierPart}]*");

	private JavaUtils() {
	}

	/** The simple class name of the object, or "null". */
	public static String getClassName(Object o) {
		return o == null ? "null" : o.getClass().getSimpleName();
	}

	/** Whether any element of a is in b. */
	public static boolean containsAny(Iterable<?> a, Collection<?> b) {
		for (Object o : a)
			if (b.contains(o))
				return true;
		return false;
	}

	/** Whether e is in any of the collections. */
	public static boolean containsAny(Object e, Iterable<? extends Collection<?>> collections) {
		for (Collection<?> c : collections)
			if (c.contains(e))
				return true;
		return false;
	}

	public static <T> Set<T> emptySet(Class<T> type) {
		return Collections.emptySet();
	}

	public static <T> boolean contains(T[] array, T e) {
		for (T t : array)
			if (Objects.equals(t, e))
				return true;
		return false;
	}

	public static <T> T getFirstOrNull(Iterable<? extends T> iterable) {
		Iterator<? extends T> it = iterable.iterator();
		return it.hasNext() ? it.next() : null;
	}

	/** The elements of the array that are not null. */
	public static <T> Iterable<T> notNull(T[] array) {
		return Iterables.filter(java.util.Arrays.asList(array), Objects::nonNull);
	}

	/** A copy of the array with each null replaced by repl. */
	public static <T> Object[] replaceNulls(T[] array, Object repl) {
		Object[] result = new Object[array.length];
		for (int i = 0; i < array.length; i++)
			result[i] = array[i] == null ? repl : array[i];
		return result;
	}
}
