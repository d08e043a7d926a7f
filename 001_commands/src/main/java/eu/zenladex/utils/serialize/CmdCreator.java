package eu.zenladex.utils.serialize;

import com.google.common.collect.Iterables;
import com.google.common.primitives.Booleans;
import com.google.common.primitives.Doubles;
import com.google.common.primitives.Ints;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

/**
 * The command creator and the reader of the text form.
 * <p>
 * The text is read line by line. Blank lines and lines starting with {@code '} are comments. A line
 * {@code name} or {@code name "value"} is a command; a line {@code name = value} is a property. A
 * line belongs to the nearest line above it that is a command and is less indented, or to the root.
 * Values are read as {@link Property#format(Object)} writes them; nothing after {@code =} is a null
 * value.
 */
final class CmdCreator implements ICmdCreator {

	@Override
	public ICommand parseString(final String text) {
		final Cmd root = new Cmd(null, null);
		// Open commands with their indentation, innermost first; the root is below any line.
		final Deque<Cmd> open = new ArrayDeque<>();
		final Deque<Integer> indents = new ArrayDeque<>();
		open.push(root);
		indents.push(-1);
		final String[] lines = text.split("\\R", -1);
		for (int i = 0; i < lines.length; i++) {
			final String line = lines[i].strip();
			if (line.isEmpty() || line.startsWith("'"))
				continue;
			final int indent = lines[i].length() - lines[i].stripLeading().length();
			while (indents.peek() >= indent) {
				indents.pop();
				open.pop();
			}
			final Cursor c = new Cursor(line, i + 1);
			final String name = c.word();
			if (c.skip('=')) {
				open.peek().addProperty(Property.of(name, c.value()));
			} else {
				final Cmd cmd = (Cmd) newCommand(open.peek(), name, c.atEnd() ? null : c.string());
				c.end();
				open.push(cmd);
				indents.push(indent);
			}
		}
		return root;
	}

	@Override
	public ICommand newCommand(final String name, final String value) {
		return newCommand(null, name, value);
	}

	@Override
	public ICommand newCommand(final ICommand parent, final String name, final String value) {
		final Cmd cmd = new Cmd(name, value);
		if (parent != null)
			((Cmd) parent).children.add(cmd);
		return cmd;
	}

	@Override
	public IProperty<Double> newDoubleProperty(final String name, final double value) {
		return new Property<>(name, value, IProperty.TYPE.DOUBLE);
	}

	@Override
	public IProperty<double[]> newDoubleProperty(final String name, final Collection<Double> values) {
		return new Property<>(name, Doubles.toArray(values), IProperty.TYPE.VDOUBLE);
	}

	@Override
	public IProperty<Integer> newIntegerProperty(final String name, final int value) {
		return new Property<>(name, value, IProperty.TYPE.INT);
	}

	@Override
	public IProperty<int[]> newIntegerProperty(final String name, final Collection<Integer> values) {
		return new Property<>(name, Ints.toArray(values), IProperty.TYPE.VINT);
	}

	@Override
	public IProperty<String> newStringProperty(final String name, final String value) {
		return new Property<>(name, value, IProperty.TYPE.STRING);
	}

	@Override
	public IProperty<String[]> newStringProperty(final String name, final Iterable<String> values) {
		return new Property<>(name, Iterables.toArray(values, String.class), IProperty.TYPE.VSTRING);
	}

	@Override
	public IProperty<Boolean> newBoolProperty(final String name, final boolean value) {
		return new Property<>(name, value, IProperty.TYPE.BOOL);
	}

	@Override
	public IProperty<boolean[]> newBoolProperty(final String name, final Collection<Boolean> values) {
		return new Property<>(name, Booleans.toArray(values), IProperty.TYPE.VBOOL);
	}

	/**
	 * Reads the parts of one stripped line, failing with the line number.
	 */
	private static final class Cursor {
		private final String line;
		private final int number;
		private int pos;

		Cursor(final String line, final int number) {
			this.line = line;
			this.number = number;
		}

		private IllegalArgumentException error(final String message) {
			return new IllegalArgumentException("Line " + number + ": " + message + ": " + line);
		}

		private void blanks() {
			while (pos < line.length() && Character.isWhitespace(line.charAt(pos)))
				pos++;
		}

		boolean atEnd() {
			blanks();
			return pos == line.length();
		}

		void end() {
			if (!atEnd())
				throw error("Unexpected text at column " + (pos + 1));
		}

		/** Consumes c if it comes next. */
		boolean skip(final char c) {
			if (atEnd() || line.charAt(pos) != c)
				return false;
			pos++;
			return true;
		}

		/** A command or property name: up to a blank, '=' or '"'. */
		String word() {
			final int start = pos;
			while (pos < line.length() && !Character.isWhitespace(line.charAt(pos)) && "=\"".indexOf(line.charAt(pos)) < 0)
				pos++;
			if (start == pos)
				throw error("Name expected");
			return line.substring(start, pos);
		}

		/** A quoted string with its escapes undone. */
		String string() {
			if (!skip('"'))
				throw error("'\"' expected at column " + (pos + 1));
			final StringBuilder sb = new StringBuilder();
			while (pos < line.length()) {
				char c = line.charAt(pos++);
				if (c == '"')
					return sb.toString();
				if (c == '\\' && pos < line.length()) {
					c = line.charAt(pos++);
					c = c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c;
				}
				sb.append(c);
			}
			throw error("Unterminated string");
		}

		/** The rest of the line as a property value: null if empty. */
		Object value() {
			if (atEnd())
				return null;
			final Object ret;
			if (skip('[')) {
				final List<Object> elements = new ArrayList<>();
				do {
					elements.add(scalar(",]"));
				} while (skip(','));
				if (!skip(']'))
					throw error("']' expected at column " + (pos + 1));
				ret = toArray(elements);
			} else {
				ret = scalar("");
			}
			end();
			return ret;
		}

		/**
		 * A string, true/false, an int (digits only), a double, or an empty vector such as "int[]";
		 * an unquoted value ends before any of stops.
		 */
		private Object scalar(final String stops) {
			if (atEnd())
				throw error("Value expected");
			if (line.charAt(pos) == '"')
				return string();
			final int start = pos;
			while (pos < line.length() && stops.indexOf(line.charAt(pos)) < 0)
				pos++;
			final String token = line.substring(start, pos).strip();
			try {
				switch (token) {
				case "true":
				case "false":
					return Boolean.valueOf(token);
				case "string[]":
					return new String[0];
				case "int[]":
					return new int[0];
				case "double[]":
					return new double[0];
				case "bool[]":
					return new boolean[0];
				default:
					return token.matches("[-+]?\\d+") ? (Object) Integer.valueOf(token) : (Object) Double.valueOf(token);
				}
			} catch (final NumberFormatException e) {
				throw error("Not a value: " + token);
			}
		}

		/** The elements, which must all have one class, as the array of that type. */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		private Object toArray(final List<Object> elements) {
			final Class<?> type = elements.get(0).getClass();
			for (final Object e : elements) {
				if (e.getClass() != type || type.isArray())
					throw error("A vector holds values of one type");
			}
			if (type == Integer.class)
				return Ints.toArray((List) elements);
			if (type == Double.class)
				return Doubles.toArray((List) elements);
			if (type == Boolean.class)
				return Booleans.toArray((List) elements);
			return elements.toArray(new String[0]);
		}
	}
}
