/*
 * Checks what commands report from dependsOn and provides, how kernel library names resolve to
 * links, the transitive dependency closure, the position comparator and the CommandsCache caches.
 * Each test builds its own model with the TestModel helpers. The helper refs appends commands to a
 * Thing's many-valued, non-containment REFS list.
 */
package eu.zenladex.commands;

import static eu.zenladex.commands.TestModel.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EPackage;
import org.junit.jupiter.api.Test;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import eu.zenladex.commands.util.CommandsCache;
import eu.zenladex.commands.util.CommandsUtils;

/** dependsOn / provides, required libraries, transitive dependencies, position order and the caches. */
class DependenciesTest {
	@SuppressWarnings("unchecked")
	private static void refs(Thing from, Command... to) {
		((List<Command>) from.eGet(REFS)).addAll(List.of(to));
	}

	@SuppressWarnings("unchecked")
	@Test
	void dependsOnReferencesOfCommandAndContentsProvidesItself() {
		Thing a = thing("a"), b = thing("b"), c = thing("c"), part = thing("p");
		// a lists itself in REFS, and its contained part refers to b and back to a.
		refs(a, c, a);
		refs(part, b, a);
		((List<Command>) a.eGet(PARTS)).add(part);
		a.eSet(REF, part);
		// The references of a and of its part are gathered, except that part, which a contains, is
		// dropped; a referring to itself is kept.
		assertEquals(Set.of(a, b, c), Set.copyOf(a.dependsOn()));
		assertEquals(List.of(a), a.provides());
	}

	@Test
	void requiredLibrariesResolveToLinksOfTheResource() {
		LibraryLink math = CommandsFactory.eINSTANCE.createLibraryLink();
		math.setLibname("math");
		Thing t = thing("t");
		Thing inner = thing("inner");
		inner.eSet(REF, t);
		Kernel k = kernel("k", new String[] { "math", "absent", "math" }, inner);
		resource(model(math, k, t));
		// Library names resolve to LibraryLinks in the same resource by libname: "absent" matches
		// nothing and the repeated "math" adds nothing new. The inner command's reference to t
		// counts for the kernel.
		assertEquals(Set.of(t, math), Set.copyOf(k.dependsOn()));
		assertEquals(2, k.dependsOn().size());
	}

	@Test
	void allDependenciesAreTransitive() {
		Thing a = thing("a"), b = thing("b"), c = thing("c"), d = thing("d");
		a.eSet(REF, b);
		refs(b, c, d);
		c.eSet(REF, d);
		model(a, b, c, d);
		// Starting from the chain a to b, b to c and d, and c to d, the closure is b, c, d without
		// a; after d refers back to a, a joins the set.
		assertEquals(Set.of(b, c, d), CommandsUtils.getAllDependenciesFor(a));
		assertEquals(Set.of(), CommandsUtils.getAllDependenciesFor(d));
		d.eSet(REF, a); // a cycle
		assertEquals(Set.of(a, b, c, d), CommandsUtils.getAllDependenciesFor(a));
	}

	@Test
	void positionComparatorPutsDependenciesFirstThenListOrder() {
		Thing a = thing("a"), b = thing("b"), c = thing("c"), d = thing("d"), loose = thing("loose");
		b.eSet(REF, d);
		Group g = group("g", c);
		model(a, b, d, g);
		var cmp = CommandsUtils.commandPositionComparator;
		// b depends on d, so d sorts first; a and d have no dependency between them and share a
		// container, so list order puts a first.
		assertTrue(cmp.compare(b, d) > 0);
		assertTrue(cmp.compare(d, b) < 0);
		assertTrue(cmp.compare(a, d) < 0);
		assertTrue(cmp.compare(d, a) > 0);
		assertEquals(0, cmp.compare(a, a));
		// A null and a command with no container both sort after a contained command.
		assertTrue(cmp.compare(null, a) > 0 && cmp.compare(a, null) < 0);
		assertTrue(cmp.compare(loose, a) > 0 && cmp.compare(a, loose) < 0);
		// Unordered pairs compare equal both ways: other containers, no container, a mutual dependency.
		assertEquals(List.of(0, 0, 0, 0), List.of(cmp.compare(a, c), cmp.compare(c, a), cmp.compare(loose, thing("x")), cmp.compare(thing("x"), loose)));
		// Once b and d depend on each other, they compare equal both ways and list order is not
		// used either.
		d.eSet(REF, b);
		assertEquals(List.of(0, 0), List.of(cmp.compare(b, d), cmp.compare(d, b)));
	}

	@Test
	void cachesComputeOnceAndFilter() {
		LibraryLink lib = CommandsFactory.eINSTANCE.createLibraryLink();
		lib.setLibname("io");
		Thing a = thing("a"), b = thing("b");
		a.eSet(REF, b);
		refs(a, lib);
		Model m = model(lib, a, b);
		CommandsCache<Command, Referrable> deps = CommandsCache.getDependencyCache();
		Collection<Referrable> first = deps.get(a);
		assertEquals(Set.of(b, lib), Set.copyOf(first));
		assertEquals(Set.of(b, lib), Set.copyOf(CommandsCache.getDependencyCache(new EPackage[0]).get(a)));
		a.eSet(REF, null);
		// Clearing REF does not change the cached answer: the same collection instance comes back.
		assertSame(first, deps.get(a));
		assertEquals(Set.of(), deps.get(b));
		// Filtering to CommandsPackage keeps only lib, since b's class belongs to the test
		// package; an empty package array, as above, keeps both.
		assertEquals(Set.of(lib), CommandsCache.getDependencyCache(CommandsPackage.eINSTANCE).get(a));
		assertEquals(List.of(a), CommandsCache.getProvidesCache().get(a));
		// The children cache is expected to give an ImmutableList of matches in container order,
		// and to give something equal to an empty set when nothing matches.
		CommandsCache<CommandContainer, Command> things = CommandsCache.getChildrenCache(r -> r instanceof Thing);
		assertEquals(ImmutableList.of(a, b), things.get(m));
		assertEquals(ImmutableSet.of(), CommandsCache.getChildrenCache(r -> false).get(m));
	}
}
