/*
 * Covers creating models and library links through EcoreUtil, ids derived from names and
 * containers, the commands factory's string conversions in both directions, and the KernelStatus
 * predicates together with the recursive setStatus.
 */
package eu.zenladex.commands;

import static eu.zenladex.commands.TestModel.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.Test;

import eu.zenladex.commands.datatypes.DoubleArray;
import eu.zenladex.commands.datatypes.IntArray;
import eu.zenladex.commands.util.CommandsUtils;

/** Model and library link creation, ids, the factory's string conversions, the KernelStatus rules. */
class ModelTest {
	@Test
	void createsModelAndLibraryLinkWithQualifiedIds() {
		// EcoreUtil.create goes through the registered commands factory.
		LibraryLink lib = (LibraryLink) EcoreUtil.create(CommandsPackage.Literals.LIBRARY_LINK);
		lib.setLibname("math");
		Thing b = thing("b");
		Group a = group("a", b);
		Model m = (Model) EcoreUtil.create(CommandsPackage.Literals.MODEL);
		m.getCommands().add(lib);
		m.getCommands().add(a);
		// A LibraryLink's id is "_LibraryLink_" plus its libname; a contained named command gets
		// its container's name, then "::", then its own name, and a top-level one just its name.
		assertEquals("_LibraryLink_math", lib.getId());
		assertEquals("a", a.getId());
		assertEquals("a::b", b.getId());
		assertEquals("a::b", EcoreUtil.getID(b));
		assertSame(b, CommandsUtils.getElementByID(resource(m), "a::b"));
		assertSame(lib, CommandsUtils.getElementByID(lib.eResource(), "_LibraryLink_math"));
		// Renaming the container changes the child's id too, from a::b to c::b.
		a.setName("c");
		assertEquals("c::b", b.getId());
		// COMMAND cannot be created directly, so creation throws.
		assertThrows(IllegalArgumentException.class, () -> EcoreUtil.create(CommandsPackage.Literals.COMMAND));
	}

	@Test
	void factoryConversionsReadBackWhatTheyWrite() {
		EFactory f = CommandsFactory.eINSTANCE;
		for (KernelStatus s : KernelStatus.VALUES)
			assertSame(s, f.createFromString(CommandsPackage.Literals.KERNEL_STATUS, f.convertToString(CommandsPackage.Literals.KERNEL_STATUS, s)));
		assertThrows(IllegalArgumentException.class, () -> f.createFromString(CommandsPackage.Literals.KERNEL_STATUS, "LOST"));
		// Int arrays are written as values separated by comma and space; the loops check that a
		// filled array and an empty one both read back unchanged.
		assertEquals("1, -20, 300", f.convertToString(CommandsPackage.Literals.EINT_ARRAY, new IntArray(new int[] { 1, -20, 300 })));
		String text;
		for (int[] ints : new int[][] { { 1, -20, 300 }, {} }) {
			text = f.convertToString(CommandsPackage.Literals.EINT_ARRAY, new IntArray(ints));
			assertArrayEquals(ints, ((IntArray) f.createFromString(CommandsPackage.Literals.EINT_ARRAY, text)).getValue());
		}
		for (double[] doubles : new double[][] { { 1.5, -2, 1e-9 }, {} }) {
			text = f.convertToString(CommandsPackage.Literals.EDOUBLE_ARRAY, new DoubleArray(doubles));
			assertArrayEquals(doubles, ((DoubleArray) f.createFromString(CommandsPackage.Literals.EDOUBLE_ARRAY, text)).getValue());
		}
	}

	@Test
	void kernelStatusRules() {
		// Expected truth tables: modifiable for NONE, DESIGN and ERROR; deletable for NONE and
		// DESIGN; completed for ERROR and DONE; active for every status outside NONE, DESIGN and
		// ERROR.
		EnumSet<KernelStatus> modifiable = EnumSet.of(KernelStatus.NONE, KernelStatus.DESIGN, KernelStatus.ERROR);
		EnumSet<KernelStatus> deletable = EnumSet.of(KernelStatus.NONE, KernelStatus.DESIGN);
		EnumSet<KernelStatus> completed = EnumSet.of(KernelStatus.ERROR, KernelStatus.DONE);
		EnumSet<KernelStatus> active = EnumSet.complementOf(EnumSet.of(KernelStatus.NONE, KernelStatus.DESIGN, KernelStatus.ERROR));
		Kernel k = kernel("k", new String[0]);
		for (KernelStatus s : KernelStatus.values()) {
			k.setStatus(s);
			assertEquals(modifiable.contains(s), KernelStatus.isModifiable(k), s.toString());
			assertEquals(deletable.contains(s), KernelStatus.isDeletable(k), s.toString());
			assertEquals(completed.contains(s), KernelStatus.isProcedureCompleted(s), s.toString());
			assertEquals(active.contains(s), CommandsUtils.isCommandActive(k), s.toString());
		}
		// A null status, and a command that is not a kernel, both count as modifiable and
		// deletable.
		assertTrue(KernelStatus.isModifiable((KernelStatus) null) && KernelStatus.isDeletable((KernelStatus) null));
		assertTrue(KernelStatus.isModifiable(thing("t")) && KernelStatus.isDeletable(thing("t")));
		// Setting null leaves the status as NONE.
		k.setStatus(null);
		assertSame(KernelStatus.NONE, k.getStatus());
	}

	@Test
	void setStatusReachesKernelCommandsInNestedContainersOfAnyKind() {
		Kernel inner = kernel("inner", new String[0]);
		Kernel outer = kernel("outer", new String[0], inner, thing("t"));
		Kernel other = kernel("other", new String[0]);
		Kernel deep = kernel("deep", new String[0]), deeper = kernel("deeper", new String[0]);
		Model m = model(outer, other, group("f", deep, group("g", deeper)));
		// setStatus is expected to reach kernels at the top level, inside another kernel and two
		// groups deep, all of which become QUEUED.
		KernelStatus.setStatus(m, KernelStatus.QUEUED);
		assertEquals(List.of(KernelStatus.QUEUED, KernelStatus.QUEUED), List.of(deep.getStatus(), deeper.getStatus()));
		assertSame(KernelStatus.QUEUED, outer.getStatus());
		assertSame(KernelStatus.QUEUED, inner.getStatus());
		assertSame(KernelStatus.QUEUED, other.getStatus());
		// inner's id is qualified by its kernel container, and the reflective getter sees the same
		// status.
		assertEquals("outer::inner", inner.getId());
		assertSame(KernelStatus.QUEUED, inner.eGet(CommandsPackage.Literals.KERNEL_COMMAND__STATUS));
	}
}
