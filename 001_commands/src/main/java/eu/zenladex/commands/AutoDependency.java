/*
 * Marker subtype of Referrable with no members of its own; LibraryLink implements it.
 */
package eu.zenladex.commands;

public interface AutoDependency extends Referrable {
	
}
