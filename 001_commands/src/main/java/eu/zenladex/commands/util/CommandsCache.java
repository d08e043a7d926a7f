package eu.zenladex.commands.util;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandContainer;
import eu.zenladex.commands.Referrable;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A simple cache of collections of elements linked to a given element.
 */
public abstract class CommandsCache<K, V> {
	
	/**
	 * Builds a cache with all dependencies.
	 */
	public static CommandsCache<Command, Referrable> getDependencyCache() {
		return new CommandsCache<Command, Referrable>() { @Override protected Collection<Referrable> calculate(Command elem) {
			return elem.dependsOn();
		} };
	}
	
	/**
	 * Builds a cache with dependencies filtered by EPackage.
	 * 
	 * @param pkgs EMF packages the dependencies must belong to; if empty or null, the cache represents all dependencies (see {@link #getDependencyCache()})
	 */
	public static CommandsCache<Command, Referrable> getDependencyCache(EPackage... pkgs) {
		// A null or empty array means no filtering, and the cache is the same as the unfiltered
		// one.
		if (pkgs == null || pkgs.length == 0) return getDependencyCache();
		
		// The copy keeps later changes to the caller's array from affecting the predicate.
		final ImmutableSet<EPackage> packages = ImmutableSet.copyOf(pkgs);
		final Predicate<EObject> inPackages = new Predicate<EObject>() { @Override public boolean apply(@Nullable EObject obj) {
			// Null dependencies are excluded.
			if (obj == null) return false;
			final EPackage pkg = obj.eClass().getEPackage();
			return packages.contains(pkg);
		} };

		return new CommandsCache<Command, Referrable>() { @Override protected Collection<Referrable> calculate(Command elem) {
			// The result is copied, so a cached set does not follow later changes to dependsOn.
			// Membership is tested by EPackage identity.
			return ImmutableSet.copyOf(Iterables.filter(elem.dependsOn(), inPackages));
		} };
	}
	
	/**
	 * Builds a cache with all commands that a given element provides.
	 */
	public static CommandsCache<Command, Referrable> getProvidesCache() {
		return new CommandsCache<Command, Referrable>() { @Override protected Collection<Referrable> calculate(Command elem) {
			return elem.provides();
		} };
	}
	
	/**
	 * Builds a cache with commands matched with a given filter, to avoid
	 * iterating over the contents each time your need them.
	 */
	public static CommandsCache<CommandContainer, Command> getChildrenCache(final Predicate<Referrable> filter) {
		return new CommandsCache<CommandContainer, Command>() {
			@Override protected Collection<Command> calculate(CommandContainer elem) {
				// An ImmutableList keeps the commands in container order.
				return ImmutableList.copyOf(Iterables.filter(elem.getCommands(), filter));
			} };
	}
	
	/// Object part
	
	private final Map<K, Collection<V>> cache = Maps.newHashMap();
	
	/**
	 * Returns the elements linked to a given element.
	 * 
	 * The list is cached by this class, so if the underlying model changes,
	 * this method may return an obsolete list!
	 * 
	 * @param elem the element to query
	 * 
	 * @return a collection, never null
	 */
	public Collection<V> get(K elem) {
		// Lookup uses the key's equals and hashCode. The HashMap is unsynchronized and never
		// evicts, so stale entries remain until the cache is discarded.
		Collection<V> value = cache.get(elem);
		if (value == null) {
			// calculate runs only on the first lookup of each key.
			value = calculate(elem);
			// Null and empty results become one shared empty set. get therefore never returns
			// null, an empty result is not recomputed, and the returned set cannot be modified.
			if (value == null || value.isEmpty()) value = Collections.emptySet();
			cache.put(elem, value);
		}
		return value;
	}
	
	/**
	 * Calculates the value to be cached. It is called automatically when required.
	 * 
	 * @param elem the element for which cached data (its dependencies/...) are requested
	 * @return the collection to correlate with the given element
	 */
	protected abstract Collection<V> calculate(K elem);

}
