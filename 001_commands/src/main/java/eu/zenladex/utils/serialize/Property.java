package eu.zenladex.utils.serialize;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.primitives.Booleans;
import com.google.common.primitives.Doubles;
import com.google.common.primitives.Ints;

/**
 * A property holding its value as given; {@link #format(Object)} gives the value's text form.
 */
final class Property<T> implements IProperty<T> {
	private final String name;
	private final T value;
	private final TYPE type;

	Property(final String name, final T value, final TYPE type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	/** A property typed after the class of a parsed value; a null value is a STRING. */
	static Property<Object> of(final String name, final Object value) {
		final TYPE type;
		if (value instanceof Integer)
			type = TYPE.INT;
		else if (value instanceof Double)
			type = TYPE.DOUBLE;
		else if (value instanceof Boolean)
			type = TYPE.BOOL;
		else if (value instanceof String[])
			type = TYPE.VSTRING;
		else if (value instanceof int[])
			type = TYPE.VINT;
		else if (value instanceof double[])
			type = TYPE.VDOUBLE;
		else if (value instanceof boolean[])
			type = TYPE.VBOOL;
		else
			type = TYPE.STRING;
		return new Property<Object>(name, value, type);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public T getValue() {
		return value;
	}

	@Override
	public TYPE getType() {
		return type;
	}

	/**
	 * The text form of a non-null value: a quoted string, a number (a double always shows a dot, an
	 * exponent, NaN or Infinity), true/false, or a vector "[a, b]"; an empty vector names its
	 * element type: "string[]", "int[]", "double[]", "bool[]".
	 */
	static String format(final Object value) {
		if (value instanceof String)
			return quote((String) value);
		if (value instanceof String[])
			return vector("string", Lists.transform(Lists.newArrayList((String[]) value), Property::quote));
		if (value instanceof int[])
			return vector("int", Ints.asList((int[]) value));
		if (value instanceof double[])
			return vector("double", Doubles.asList((double[]) value));
		if (value instanceof boolean[])
			return vector("bool", Booleans.asList((boolean[]) value));
		return value.toString();
	}

	private static String vector(final String elementType, final Iterable<?> elements) {
		if (Iterables.isEmpty(elements))
			return elementType + "[]";
		return "[" + Joiner.on(", ").join(elements) + "]";
	}

	/** Double quotes, with backslash escapes for backslash, quote, newline, carriage return and tab. */
	static String quote(final String s) {
		final StringBuilder sb = new StringBuilder("\"");
		for (final char c : s.toCharArray()) {
			switch (c) {
			case '\\':
			case '"':
				sb.append('\\').append(c);
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
