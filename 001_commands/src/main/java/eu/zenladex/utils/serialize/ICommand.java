package eu.zenladex.utils.serialize;

/**
 * A node of the command tree: a name, an optional value, a list of properties (several may share a
 * name) and a list of child commands. A command without a name is a root: it stands for a whole
 * text and prints only its properties and children.
 */
public interface ICommand {

	/** The name; null for a root. */
	String getName();

	/** The value, null when the command has none. */
	String getValue();

	/** The child commands, in order. */
	Iterable<ICommand> getAllSubCmd();

	/** All properties, in order. */
	Iterable<? extends IProperty<?>> getProperties();

	/** The first property with that name, ignoring case, or null. */
	IProperty<?> getPropertyByName(String name);

	/** Every property with that name, ignoring case, in order. */
	Iterable<IProperty<?>> getAllPropertiesByName(String name);

	void addProperty(IProperty<?> property);

	/** The text form of this command and its subtree, which {@link ICmdCreator#parseString} reads back. */
	String asString();
}
