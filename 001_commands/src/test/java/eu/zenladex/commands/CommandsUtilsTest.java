/*
 * Tests the CommandsUtils queries, the annotation readers, the debug dump and adapter logger, and
 * the commands switch and adapter factory on small command trees built with the TestModel helpers.
 * Each test builds its own objects, so tests share no model state. The only shared setting is the
 * system property fixed in the static block, which is set before any test runs. Assertions against
 * List.of depend on element order, and those against Set.of do not.
 */
package eu.zenladex.commands;

import static eu.zenladex.commands.TestModel.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.junit.jupiter.api.Test;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import eu.zenladex.commands.util.CommandAnnotation;
import eu.zenladex.commands.util.CommandsAdapterFactory;
import eu.zenladex.commands.util.CommandsDebug;
import eu.zenladex.commands.util.CommandsSwitch;
import eu.zenladex.commands.util.CommandsUtils;
import eu.zenladex.commands.util.CommandsUtils.CommandContainerContentProvider;
import eu.zenladex.commands.util.ParserUtils;

/** CommandsUtils queries, annotations, the debug dump, the switch and the adapter factory. */
class CommandsUtilsTest {
	static {
		// The adapter logger exists only when debugging is on as CommandsDebug loads.
		System.setProperty("zenladex.debug", "true");
	}

	@Test
	void queriesOverTheContainmentTree() {
		Thing a = thing("a"), b = thing("b"), c = thing("c"), d = thing("d");
		Group g = group("g", c, d);
		Kernel k = kernel("k", new String[0]);
		// The model holds b, a, g, k in that order, and the queries below report children in
		// container order, so b comes before a.
		Model m = model(b, a, g, k);
		a.eSet(REF, b);
		c.eSet(REF, b);
		assertEquals(Set.of(a, c), ImmutableSet.copyOf(CommandsUtils.getInverseEObjects(b, REF)));
		// siblingCommands includes a itself and follows container order, so the result is [b, a];
		// a Thing with no container has no siblings and gives an empty list.
		assertEquals(List.of(b, a), ImmutableList.copyOf(CommandsUtils.siblingCommands(a, Thing.class)));
		assertEquals(List.of(), ImmutableList.copyOf(CommandsUtils.siblingCommands(thing("alone"), Thing.class)));
		assertEquals(List.of(c, d), ImmutableList.copyOf(CommandsUtils.childCommands(g, Thing.class)));
		// With flags (true, false) and b excluded, the list starts with nullElement and omits both
		// b and the Kernel k, which is not a CommandWithName.
		assertEquals(List.of(CommandContainerContentProvider.nullElement, a, g), List.of(
				new CommandContainerContentProvider<>(CommandWithName.class, true, false, b).getElements(m)));
		// With flags (false, true) and c excluded, the list holds the remaining child d followed
		// by the container g itself.
		assertEquals(List.of(d, g), List.of(new CommandContainerContentProvider<>(CommandWithName.class, false, true, c).getElements(g)));
		// A Thing is not a command container, so the provider gives null rather than an empty
		// array.
		assertNull(new CommandContainerContentProvider<>(Thing.class).getElements(a));
		// getPath climbs to the nearest common container and descends again: from c inside g to
		// the top-level a it is c, g, a; for the siblings c and d it is just c, d; from m down to
		// c it is m, g, c.
		assertEquals(List.of(c, g, a), CommandsUtils.getPath(c, a));
		assertEquals(List.of(c, d), CommandsUtils.getPath(c, d));
		assertEquals(List.of(m, g, c), CommandsUtils.getPath(m, c));
		assertSame(m, CommandsUtils.getOutmostCommandContainer(c));
		// Every command at any depth is collected, including the group and the kernel, but the
		// model itself is not.
		assertEquals(Set.of(a, b, c, d, g, k), CommandsUtils.getContainedCommands(m));
		// The dynamic GROUP and KERNEL count as concrete container subclasses once the test
		// package is registered, while THING, which is not a container, does not.
		List<EClass> containers = CommandsUtils.getConcreteSubClasses(CommandsPackage.Literals.COMMAND_CONTAINER);
		assertTrue(containers.containsAll(List.of(CommandsPackage.Literals.MODEL, GROUP, KERNEL)) && !containers.contains(THING));
	}

	@SuppressWarnings("unchecked")
	@Test
	void fixDanglingReferencesLooksTargetsUpById() {
		Thing a = thing("a"), b = thing("b"), c = thing("c");
		Resource r = resource(model(a, b, c));
		Thing other = thing("other");
		Resource platform = resource(model(other));
		// REF points at a fresh b that belongs to no resource, so only its id "b" links it to the
		// b held in r.
		a.eSet(REF, thing("b"));
		((List<Command>) a.eGet(REFS)).addAll(List.of(c, thing("b"), thing("gone"), thing("other")));
		// Expected result: REF becomes r's b; in REFS the contained c stays, the loose "b"
		// resolves to r's b, "gone" matches no id and is dropped, and "other" is found through the
		// platform resources.
		CommandsUtils.fixDanglingReferences(List.of(a, c), r, List.of(platform));
		assertSame(b, a.eGet(REF));
		assertEquals(List.of(c, b, other), a.eGet(REFS));
	}

	@Test
	void copyCopiesAttributesButTheId() {
		LibraryLink src = CommandsFactory.eINSTANCE.createLibraryLink(), dst = CommandsFactory.eINSTANCE.createLibraryLink();
		src.setLibname("io");
		src.setStatus(KernelStatus.DESIGN);
		CommandsUtils.copy(src, dst);
		assertEquals("io", dst.getLibname());
		// The id comes out right only because it is derived from libname as "_LibraryLink_" plus
		// the name; copy itself leaves the id attribute out.
		assertEquals("_LibraryLink_io", dst.getId());
		assertSame(KernelStatus.DESIGN, dst.getStatus());
		// copy is expected to reject a pair of Things as well as a LibraryLink copied into a
		// Thing.
		assertThrows(IllegalArgumentException.class, () -> CommandsUtils.copy(thing("a"), thing("b")));
		assertThrows(IllegalArgumentException.class, () -> CommandsUtils.copy(src, thing("b")));
	}

	@Test
	void annotationsAndParserUtils() {
		EClass sub = EcoreFactory.eINSTANCE.createEClass();
		sub.getESuperTypes().add(THING);
		EAnnotation an = EcoreFactory.eINSTANCE.createEAnnotation();
		an.setSource(ANNOTATION);
		an.getDetails().put("value", " Sub ");
		an.getDetails().put("list", "x, y ,,z,");
		an.getDetails().put("num", "2.5");
		an.getDetails().put("bad", "two");
		an.getDetails().put("default", "true");
		sub.getEAnnotations().add(an);
		// sub has no "name" detail of its own, yet getCommandName returns THING's "TEST", whereas
		// the direct getAnnotationValue lookup below returns null. getCommandValue trims " Sub "
		// and falls back to the class name "Thing" when no value detail exists.
		assertEquals("TEST", ParserUtils.getCommandName(sub));
		assertEquals("Sub", ParserUtils.getCommandValue(sub));
		assertEquals("Thing", ParserUtils.getCommandValue(THING));
		assertTrue(ParserUtils.isDefaultCommandInFactory(sub) && !ParserUtils.isDefaultCommandInFactory(THING));
		assertEquals("LIBRARY_LINK", ParserUtils.getCommandName(CommandsPackage.Literals.LIBRARY_LINK));
		assertNull(ParserUtils.getCommandValue(CommandsPackage.Literals.LIBRARY_LINK));
		assertNull(CommandAnnotation.getAnnotationValue(ANNOTATION, sub, "name"));
		// "x, y ,,z," splits on commas with each part trimmed; the empty middle entry is kept but
		// the trailing one is not.
		assertEquals(List.of("x", "y", "", "z"), CommandAnnotation.getAnnotationValues(ANNOTATION, sub, "list"));
		assertEquals(2.5, CommandAnnotation.getAnnotationDouble(ANNOTATION, sub, "num"));
		// A detail that is not a number, or that is missing, gives NaN from the double reader,
		// while the integer reader returns the caller's default of 7.
		assertTrue(Double.isNaN(CommandAnnotation.getAnnotationDouble(ANNOTATION, sub, "bad")));
		assertTrue(Double.isNaN(CommandAnnotation.getAnnotationDouble(ANNOTATION, sub, "missing")));
		assertEquals(7, CommandAnnotation.getGenericAnnotationInteger(ANNOTATION, sub, "bad", 7));
		// TEXT carries no ordering annotation, so its ordering is 0.
		assertEquals(0, ParserUtils.getCommandOrdering(TEXT));
	}

	@SuppressWarnings("unchecked")
	@Test
	void dumpListsFeaturesAndContents() {
		Thing a = thing("a"), p = thing("p");
		a.eSet(TEXT, "hi");
		a.eSet(REF, thing("b"));
		((List<Command>) a.eGet(PARTS)).add(p);
		// Each feature line is expected to read A, R or C (attribute, reference, containment),
		// then ? for single or * for many, then the name, the value's class and the value, with
		// null shown as NULL. Referenced and contained objects are nested two spaces deeper, and
		// list elements are numbered from "0)".
		String dump = CommandsDebug.dump(a);
		assertTrue(dump.startsWith("Thing (id="), dump);
		assertTrue(dump.contains("\n  A? text java.lang.String: hi\n  A? count java.lang.Integer: 0\n"), dump);
		assertTrue(dump.contains("\n  A? ints: NULL\n"), dump);
		assertTrue(dump.contains("\n  R? ref\n    Thing (id="), dump);
		assertTrue(dump.contains("\n  C* parts org.eclipse.emf.ecore.util.EObjectContainmentEList$Resolving\n    0) Thing (id="), dump);
		// The contained p gets the id a::p, qualified by the name of its container a.
		assertTrue(dump.contains("A? id java.lang.String: a::p\n"), dump);
		// Three Things are printed, but only two "name" lines appear, so one nested object is
		// shown without its feature lines.
		assertEquals(2, dump.split("A\\? name ").length - 1, dump);
		assertEquals("NULL\n", CommandsDebug.dump(null));
	}

	/** How many of the object's own adapters were recorded as added by this test. */
	private static long traced(EObject o) {
		// The dump text before the first attribute line holds the object's adapter listing; the
		// lines there that mention this test class are the logger's records of adapters added from
		// here.
		return CommandsDebug.dump(o).split("\n  A")[0].lines().filter(l -> l.contains("CommandsUtilsTest")).count();
	}

	@SuppressWarnings("unchecked")
	@Test
	void adapterLoggerRecordsWhereAdaptersAreAddedWhileObjectsAreInTheTree() {
		Thing root = thing("r"), child = thing("c"), old = thing("o"), part = thing("p");
		// The logger is attached before the tree is built, and the child and part added afterwards
		// are covered as well.
		CommandsDebug.addAdapterLogger(root);
		((List<Command>) root.eGet(PARTS)).add(child);
		// Setting PART a second time moves old out of the tree before any adapters are added.
		root.eSet(PART, old);
		root.eSet(PART, part);
		Runnable adapt = () -> List.of(root, child, old, part).forEach(o -> o.eAdapters().add(new AdapterImpl()));
		adapt.run();
		// root, child and part each get one record, while old, no longer in the tree, gets none.
		assertEquals(List.of(1L, 1L, 0L, 1L), List.of(traced(root), traced(child), traced(old), traced(part)));
		((List<Command>) root.eGet(PARTS)).remove(child);
		// Once child has left the tree and the logger is removed, the second round of adapters
		// adds no records, so every count stays the same.
		CommandsDebug.removeAdapterLogger(root);
		adapt.run();
		assertEquals(List.of(1L, 1L, 0L, 1L), List.of(traced(root), traced(child), traced(old), traced(part)));
	}

	@Test
	void switchAndAdapterFactoryDispatchOnTheLibraryTypes() {
		CommandsSwitch<String> s = new CommandsSwitch<>() {
			@Override
			public String caseCommand(Command object) {
				return "Command";
			}

			@Override
			public String caseCommandContainer(CommandContainer object) {
				return "CommandContainer";
			}

			@Override
			public String caseAutoDependency(AutoDependency object) {
				return "AutoDependency";
			}

			@Override
			public String defaultCase(EObject object) {
				return "default";
			}
		};
		LibraryLink lib = CommandsFactory.eINSTANCE.createLibraryLink();
		// A Kernel, although it is also a CommandContainer, yields "Command"; a Model yields
		// "CommandContainer", a LibraryLink "AutoDependency", and an Ecore class falls through to
		// defaultCase.
		assertEquals(List.of("Command", "Command", "CommandContainer", "AutoDependency", "default"),
				List.of(s.doSwitch(thing("t")), s.doSwitch(kernel("k", new String[0])), s.doSwitch(model()), s.doSwitch(lib),
						s.doSwitch(EcorePackage.Literals.ECLASS)));
		Adapter named = new AdapterImpl(), kernel = new AdapterImpl();
		CommandsAdapterFactory f = new CommandsAdapterFactory() {
			@Override
			public Adapter createCommandWithNameAdapter() {
				return named;
			}

			@Override
			public Adapter createKernelCommandAdapter() {
				return kernel;
			}
		};
		// A Thing gets the CommandWithName adapter and a LibraryLink the KernelCommand one; a
		// Model matches neither overridden creator and gets null.
		assertSame(named, f.createAdapter(thing("t")));
		assertSame(kernel, f.createAdapter(lib));
		assertNull(f.createAdapter(model()));
		// The factory serves commands-package objects and that package itself, but not the dynamic
		// Things of the test package.
		assertTrue(f.isFactoryForType(lib) && f.isFactoryForType(CommandsPackage.eINSTANCE) && !f.isFactoryForType(thing("t")));
	}
}
