package eu.zenladex.utils.serialize;

import java.util.Collection;

/**
 * Builds command trees, either from their text form or one node at a time.
 */
public interface ICmdCreator {

	ICmdCreator singleton = new CmdCreator();

	/**
	 * Reads a whole text into a root command whose children are the top-level commands.
	 *
	 * @throws IllegalArgumentException on a line that is not a comment, a command or a property
	 */
	ICommand parseString(String text);

	/** A command without parent; with a null name it is a root. */
	ICommand newCommand(String name, String value);

	/** A command appended to the children of parent, or without parent if parent is null. */
	ICommand newCommand(ICommand parent, String name, String value);

	IProperty<Double> newDoubleProperty(String name, double value);

	IProperty<double[]> newDoubleProperty(String name, Collection<Double> values);

	IProperty<Integer> newIntegerProperty(String name, int value);

	IProperty<int[]> newIntegerProperty(String name, Collection<Integer> values);

	IProperty<String> newStringProperty(String name, String value);

	IProperty<String[]> newStringProperty(String name, Iterable<String> values);

	IProperty<Boolean> newBoolProperty(String name, boolean value);

	IProperty<boolean[]> newBoolProperty(String name, Collection<Boolean> values);
}
