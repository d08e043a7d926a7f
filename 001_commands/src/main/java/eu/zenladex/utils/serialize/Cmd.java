package eu.zenladex.utils.serialize;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A command node that keeps its properties and children in insertion order.
 */
final class Cmd implements ICommand {
	private static final String INDENT = "  ";

	private final String name;
	private final String value;
	private final List<IProperty<?>> properties = new ArrayList<>();
	final List<ICommand> children = new ArrayList<>();

	Cmd(final String name, final String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public Iterable<ICommand> getAllSubCmd() {
		return Collections.unmodifiableList(children);
	}

	@Override
	public Iterable<? extends IProperty<?>> getProperties() {
		return Collections.unmodifiableList(properties);
	}

	@Override
	public IProperty<?> getPropertyByName(final String propertyName) {
		return Iterables.getFirst(getAllPropertiesByName(propertyName), null);
	}

	@Override
	public Iterable<IProperty<?>> getAllPropertiesByName(final String propertyName) {
		final ImmutableList.Builder<IProperty<?>> ret = ImmutableList.builder();
		for (final IProperty<?> p : properties) {
			if (p.getName().equalsIgnoreCase(propertyName))
				ret.add(p);
		}
		return ret.build();
	}

	@Override
	public void addProperty(final IProperty<?> property) {
		properties.add(property);
	}

	@Override
	public String asString() {
		final StringBuilder sb = new StringBuilder();
		print(sb, "");
		return sb.toString();
	}

	/**
	 * One line "name" or "name "value"", then one line "name = value" per property and the
	 * children, both indented one step deeper. A root prints no line of its own and does not indent.
	 */
	private void print(final StringBuilder sb, final String indent) {
		String inner = indent;
		if (name != null) {
			sb.append(indent).append(name);
			if (value != null)
				sb.append(' ').append(Property.quote(value));
			sb.append('\n');
			inner = indent + INDENT;
		}
		for (final IProperty<?> p : properties) {
			sb.append(inner).append(p.getName()).append(" =");
			if (p.getValue() != null)
				sb.append(' ').append(Property.format(p.getValue()));
			sb.append('\n');
		}
		for (final ICommand child : children)
			((Cmd) child).print(sb, inner);
	}
}
