/*
 * Joins Command and NamedElement, so one object carries an id, a name and dependency links.
 */
package eu.zenladex.commands;

public interface CommandWithName extends Command, NamedElement {
	
}
