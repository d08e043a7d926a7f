package eu.zenladex.utils.serialize;

/**
 * A named, typed value of an {@link ICommand}. The value class follows the type: {@code String},
 * {@code Integer}, {@code Double}, {@code Boolean}, and for the vector types the arrays
 * {@code String[]}, {@code int[]}, {@code double[]}, {@code boolean[]}. The value may be null.
 *
 * @param <T> the value class
 */
public interface IProperty<T> {

	/** The types a property value can have; V* are vectors. */
	enum TYPE {
		STRING, INT, DOUBLE, BOOL, VSTRING, VINT, VDOUBLE, VBOOL
	}

	String getName();

	T getValue();

	TYPE getType();
}
