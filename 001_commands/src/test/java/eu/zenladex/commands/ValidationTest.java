/*
 * Validates models with EMF's Diagnostician and collects, in order, the messages of the top-level
 * diagnostic's children that have ERROR severity. The cases cover dependency loops among sibling
 * commands, and names that are invalid or repeated.
 */
package eu.zenladex.commands;

import static eu.zenladex.commands.TestModel.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.junit.jupiter.api.Test;

/** Validation through EMF's Diagnostician: dependency loops and names. */
class ValidationTest {
	private static List<String> errors(Model m) {
		// Only direct children of the result are read, so the expected lists hold one entry per
		// reported problem.
		Diagnostic d = Diagnostician.INSTANCE.validate(m);
		return d.getChildren().stream().filter(c -> c.getSeverity() == Diagnostic.ERROR).map(Diagnostic::getMessage)
				.collect(Collectors.toList());
	}

	@Test
	void loopAmongSiblingsIsOneErrorPerCommandNamingTheLoop() {
		Thing a = thing("a"), b = thing("b"), c = thing("c"), self = thing("self"), d = thing("d");
		a.eSet(REF, b);
		b.eSet(REF, a);
		c.eSet(REF, a);
		self.eSet(REF, self);
		d.eSet(REF, a);
		Model m = model(a, b, c, self, group("g", d));
		// Only commands on a loop are reported, each naming the loop from itself; c and d only
		// depend on the loop and get no error.
		assertEquals(List.of("Command \"a\" depends on loop {a -> b}", "Command \"b\" depends on loop {b -> a}",
				"Command \"self\" depends on loop {self}"), errors(m));
	}

	@Test
	void invalidOrDuplicateNameIsAnError() {
		// A name that starts with a digit is invalid, and three commands named "dup" give two
		// errors.
		Model m = model(thing("1x"), thing("dup"), group("g", thing("dup")), thing("dup"));
		assertEquals(List.of("Name \"1x\" is not a valid identifier", "Name \"dup\" is used more than once",
				"Name \"dup\" is used more than once"), errors(m));
	}

	@SuppressWarnings("unchecked")
	@Test
	void commandInAFeatureOfAnotherCommandHasNoSiblingsToLoopWith() {
		Thing a = thing("a"), part = thing("2nd");
		((List<Command>) a.eGet(PARTS)).add(part);
		// part refers to itself while held in a's PARTS feature, yet no loop is reported; only its
		// digit-led name is.
		part.eSet(REF, part);
		assertEquals(List.of("Name \"2nd\" is not a valid identifier"), errors(model(a)));
	}

	@Test
	void validModelIsOk() {
		LibraryLink lib = CommandsFactory.eINSTANCE.createLibraryLink();
		lib.setLibname("math");
		Thing a = thing("a"), b = thing("b");
		a.eSet(REF, b);
		Kernel k = kernel("k", new String[] { "math" }, thing("a"));
		// The name "a" reused in different containers and the kernel's "math" library resolving to
		// lib are both accepted.
		resource(model(lib, a, b, k, group("g", thing("a"))));
		assertEquals(Diagnostic.OK, Diagnostician.INSTANCE.validate((Model) lib.eContainer()).getSeverity());
	}
}
