/*
 * Checks the commands text format end to end. sample() builds a model that uses every attribute
 * kind, a reference to a later command, containment and nested containers. CommandsWriter must
 * turn it into exactly SAVED, and CommandsReader must read that text back into a model that
 * assertSameModel accepts. The other tests check the reader's error messages and their paths, the
 * markers CommandResourceImpl writes around each of several models, and a save and reload of a
 * real file through a ResourceSet.
 */
package eu.zenladex.commands.util;

import static eu.zenladex.commands.TestModel.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil.EqualityHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eu.zenladex.commands.CommandsFactory;
import eu.zenladex.commands.KernelStatus;
import eu.zenladex.commands.LibraryLink;
import eu.zenladex.commands.Model;
import eu.zenladex.commands.datatypes.DoubleArray;
import eu.zenladex.commands.datatypes.IntArray;

/** The commands text format: save, load, errors, markers, and the resource factory on a file. */
class CommandsFormatTest {
	// The reader registers command types once: the test package must be registered before.
	static final Object REGISTERED = PACKAGE;

	/** Library link, commands with every attribute kind, a forward reference, containment, nested containers. */
	@SuppressWarnings("unchecked")
	static Model sample() {
		LibraryLink lib = CommandsFactory.eINSTANCE.createLibraryLink();
		lib.setLibname("math");
		Thing a = thing("a"), b = thing("b");
		// The quote and the newline must come out escaped as \" and \n in SAVED.
		a.eSet(TEXT, "say \"hi\"\n");
		a.eSet(COUNT, 3);
		a.eSet(RATIO, 2.0);
		// "y, z" holds a comma but must stay one element of the quoted list.
		a.eSet(FLAG, true);
		((EList<Object>) a.eGet(TAGS)).addAll(List.of("x", "y, z"));
		((EList<Object>) a.eGet(FLAGS)).addAll(List.of(true, false));
		a.eSet(INTS, new IntArray(new int[] { 1, -2 }));
		// 1e-9 is expected back as 1.0E-9, which is how Double.toString prints it.
		a.eSet(DOUBLES, new DoubleArray(new double[] { 0.5, 1e-9 }));
		a.eSet(STATE, KernelStatus.RUNNING);
		// b comes after a among the commands, so the reader has to resolve "b" only once all
		// commands are read.
		a.eSet(REF, b);
		// The library link is written as "_LibraryLink_math" in SAVED, and b by its name.
		a.eSet(REFS, List.of(lib, b));
		((EList<Object>) a.eGet(PARTS)).add(thing("part"));
		return model(lib, a, b, group("g", kernel("k", new String[] { "math" }, thing("c"))));
	}

	/** Equal models; IntArray/DoubleArray compare by identity, so attributes compare by text. */
	static void assertSameModel(Model expected, EObject actual) {
		assertTrue(new EqualityHelper() {
			@Override
			protected boolean haveEqualAttribute(EObject o1, EObject o2, EAttribute a) {
				// String.valueOf turns two nulls into "null", so unset attributes still count as
				// equal.
				return String.valueOf(o1.eGet(a)).equals(String.valueOf(o2.eGet(a)));
			}
		}.equals(expected, actual));
	}

	/** The properties a Thing gets from its attribute defaults. */
	static final String DEFAULTS = "count = 0\nratio = 0.0\nflag = false\nstate = \"NONE\"\n";

	/**
	 * DEFAULTS.indent(n) puts n spaces before each default line so that it sits at its command's
	 * depth, for example 4 for "part", which is nested one level inside a.
	 */
	static final String SAVED = """
			' using http://zenladex.eu/test/commands
			' using http://zenladex.eu/zenladex/commands/2.0.01/
			LIBRARY_LINK
			  libname = "math"
			TEST "Thing"
			  name = "a"
			  text = "say \\"hi\\"\\n"
			  count = 3
			  ratio = 2.0
			  flag = true
			  tags = ["x", "y, z"]
			  flags = [true, false]
			  ints = [1, -2]
			  doubles = [0.5, 1.0E-9]
			  state = "RUNNING"
			  ref = "b"
			  refs = ["_LibraryLink_math", "b"]
			  TEST "Thing"
			    name = "part"
			""" + DEFAULTS.indent(4) + """
			TEST "Thing"
			  name = "b"
			""" + DEFAULTS.indent(2) + """
			TEST "Group"
			  name = "g"
			  TEST "Kernel"
			    libraries = ["math"]
			    TEST "Thing"
			      name = "c"
			""" + DEFAULTS.indent(6);

	@Test
	void savedTextLoadsBackIntoAnEqualModel() {
		String text = CommandsWriter.singleton.write(sample());
		assertEquals(SAVED, text);
		CommandsReader.ParseResult r = CommandsReader.singleton.read(text);
		assertEquals(List.of(), r.getErrors());
		assertSameModel(sample(), r.getModel());
		// Writing the loaded model again gives the same text, so a second round trip changes
		// nothing.
		assertEquals(text, CommandsWriter.singleton.write(r.getModel()));
	}

	@Test
	void loadingReportsProblemsWithPathsAndKeepsTheModel() {
		// The input has an unknown type, a wrong-typed count, an empty ratio, a missing reference,
		// an unknown property, a single value for a list, an int for a boolean list, and a second
		// Thing named "a".
		CommandsReader.ParseResult r = CommandsReader.singleton.read(String.join("\n", "TEST \"Nope\"",
				"TEST \"Thing\"", "  name = \"a\"", "  count = 2.5", "  ratio =", "  ref = \"ghost\"", "  colour = \"red\"",
				"  tags = \"solo\"", "  flags = 1", "TEST \"Thing\"", "  name = \"a\""));
		// Paths use the keyword and the type in lower case. The unresolved reference is reported
		// last, under the id " (a)", and the lone "solo" value raises no error.
		assertEquals(List.of("/test (\"nope\"): Cannot locate a factory for test (\"nope\")",
				"/test (\"thing\") - count: Type mismatch: int cannot be assigned from java.lang.Double",
				"/test (\"thing\") - ratio: The value is null",
				"/test (\"thing\") - flags: Type mismatch: boolean cannot be assigned from java.lang.Integer",
				"/test (\"thing\"): The following properties are not supported: colour", "/test (\"thing\"): Duplicate ID",
				" (a) - ref: Reference ghost not found [a]"),
				r.getErrors().stream().map(Object::toString).collect(Collectors.toList()));
		// The unknown "Nope" command is dropped, while both Things, including the duplicate "a",
		// are kept.
		assertEquals(2, r.getModel().getCommands().size());
		assertEquals(List.of("solo"), r.getModel().getCommands().get(0).eGet(TAGS)); // a single value for a list
	}

	@Test
	void severalModelsAreSavedBetweenMarkersAndOneCommandPrintsAlone() throws Exception {
		CommandResourceImpl res = new CommandResourceImpl();
		res.getContents().addAll(List.of(model(thing("x")), model()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		res.save(out, null);
		String x = "TEST \"Thing\"\n  name = \"x\"\n" + DEFAULTS.indent(2);
		// Each model sits between "' N° model" and "' End of N° model" markers. Only the non-empty
		// one gets the two using lines, taken from SAVED up to "LIB", and the empty model prints a
		// blank line between its markers.
		assertEquals("' 1\u00b0 model\n" + SAVED.substring(0, SAVED.indexOf("LIB")) + x + "\n' End of 1\u00b0 model\n\n"
				+ "' 2\u00b0 model\n\n' End of 2\u00b0 model\n\n", out.toString(StandardCharsets.UTF_8));
		// A single command is written as its block alone, with no using lines.
		assertEquals(x, CommandsWriter.singleton.write(thing("x")));
	}

	@Test
	void resourceSetSavesAndLoadsAFile(@TempDir Path dir) throws Exception {
		ResourceSet rs = new ResourceSetImpl();
		// The factory is registered for ".cmds" files in this ResourceSet only.
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("cmds", new CommandResourceFactoryImpl());
		URI uri = URI.createFileURI(dir.resolve("a.cmds").toString());
		rs.createResource(uri).getContents().add(sample());
		rs.getResource(uri, false).save(null);
		assertEquals(SAVED, Files.readString(dir.resolve("a.cmds")));
		// Unloading empties the resource, so the getResource call with load set to true below must
		// read the file again.
		rs.getResource(uri, false).unload();
		assertSameModel(sample(), rs.getResource(uri, true).getContents().get(0));
	}
}
