/*
 * Tests the model triggers and ListAdapter on a real transactional editing domain. inDomain puts
 * the model into a resource of the domain, and run makes each change inside a RecordingCommand on
 * the command stack, so the triggers see it when the transaction commits. stderrOf catches what
 * the triggers print to System.err. The covered triggers are the library linker, the command
 * reordering, the protection of running kernels, the ID registration through ElementIDManager and
 * the debug log. The last test follows ListAdapter through add, move, remove and an aborted
 * transaction.
 */
package eu.zenladex.commands.util;

import static eu.zenladex.commands.TestModel.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.InternalTransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.junit.jupiter.api.Test;

import com.google.common.collect.ImmutableSet;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandsFactory;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.KernelStatus;
import eu.zenladex.commands.LibraryLink;
import eu.zenladex.commands.Model;

/** The transaction triggers and ListAdapter, on a domain made by the transaction API's factory. */
class TriggersTest {
	/**
	 * JUnit creates a new test instance for each test, so every test gets a fresh domain.
	 */
	private final TransactionalEditingDomain domain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
	/**
	 * Set by inDomain; the triggers are built with it, so inDomain must run first.
	 */
	private Resource resource;

	private Model inDomain(Model m) {
		resource = resource(m);
		domain.getResourceSet().getResources().add(resource);
		return m;
	}

	/**
	 * Going through the command stack makes the change undoable. When a trigger rolls it back,
	 * nothing lands on the stack, as the canUndo checks below show.
	 */
	private void run(Runnable change) {
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			@Override
			protected void doExecute() {
				change.run();
			}
		});
	}

	private static LibraryLink link(String name) {
		LibraryLink l = CommandsFactory.eINSTANCE.createLibraryLink();
		l.setLibname(name);
		return l;
	}

	private static List<String> names(Model m) {
		// Library links are listed by library name and all other commands by ID.
		return m.getCommands().stream().map(c -> c instanceof LibraryLink ? ((LibraryLink) c).getLibname() : c.getId()).toList();
	}

	/**
	 * System.err is restored in finally even when r throws, so a failing run does not leave later
	 * tests writing into this buffer.
	 */
	private static String stderrOf(Runnable r) {
		PrintStream old = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			r.run();
		} finally {
			System.setErr(old);
		}
		return out.toString();
	}

	@Test
	void libraryLinkerMendsAtOnceThenKeepsOneLinkPerUsedLibraryBeforeItsFirstUser() {
		Kernel k2 = kernel("k2", new String[] { "io", "m" });
		Model m = inDomain(model(kernel("k1", new String[] { "io" }), link("x"), k2, link("keep")));
		// The linker mends the model as soon as it is built. Unused "x" is dropped, "keep" stays
		// because it is in the kept set, io is placed before k1 and m before k2.
		new TriggerLibraryLinker(resource, m, domain, NotificationFilter.createFeatureFilter(LIBRARIES), ImmutableSet.of("keep"));
		assertEquals(List.of("io", "k1", "m", "k2", "keep"), names(m));

		run(() -> {
			m.getCommands().add(0, kernel("k0", new String[] { "net" }));
			// In one transaction k0 needs net, so net goes in front of it, and m loses its last
			// user, so its link goes.
			k2.getRequiredLibraries().remove("m");
		});
		assertEquals(List.of("net", "k0", "io", "k1", "k2", "keep"), names(m));
	}

	@Test
	void undoRevertsTriggerChangesAndRedoReappliesThem() {
		Model m = inDomain(model(link("io"), kernel("k", new String[] { "io" })));
		new TriggerLibraryLinker(resource, m, domain, NotificationFilter.createFeatureFilter(LIBRARIES), ImmutableSet.of());
		run(() -> m.getCommands().add(kernel("k2", new String[] { "net" })));
		// The link for net is inserted directly before k2, its first user.
		assertEquals(List.of("io", "k", "net", "k2"), names(m));
		domain.getCommandStack().undo();
		assertEquals(List.of("io", "k"), names(m));
		// The trigger's added link belongs to the same command as the added kernel, so one undo
		// reverts both and leaves nothing to undo.
		assertFalse(domain.getCommandStack().canUndo());
		domain.getCommandStack().redo();
		assertEquals(List.of("io", "k", "net", "k2"), names(m));
	}

	@Test
	void reorderMovesCommandsBehindTheirDependenciesAlsoInNestedContainers() {
		Thing a = thing("a"), b = thing("b"), c = thing("c"), x = thing("x"), y = thing("y");
		Kernel k = kernel("k", new String[] { "m" });
		a.eSet(REF, b);
		x.eSet(REF, y);
		Group g = group("g", x, k, y);
		Model m = inDomain(model(link("m"), g, a, b, c));
		// a refers to b, which comes after it, and x to y, so the model starts out of order.
		assertFalse(TriggerReorderCommands.ordered(m));
		new TriggerReorderCommands(resource, m, domain, NotificationFilter.createFeatureFilter(REF));
		// k sees the library link outside its container
		assertEquals(List.of(k, y, x), g.getCommands());
		// b is moved before a, which refers to it, while c keeps its place at the end.
		assertEquals(List.of("m", "g", "b", "a", "c"), names(m));
		assertTrue(TriggerReorderCommands.ordered(m));

		run(() -> b.eSet(REF, c));
		// Once b refers to c, c moves in front of b, and a stays behind b.
		assertEquals(List.of("m", "g", "c", "b", "a"), names(m));
		assertTrue(TriggerReorderCommands.ordered(m));
	}

	@Test
	void protectRollsBackChangesOfLockedCommands() {
		Thing t = thing("t");
		Kernel locked = kernel("locked", new String[0], t), free = kernel("free", new String[0]);
		locked.setStatus(KernelStatus.RUNNING);
		free.setStatus(KernelStatus.DESIGN);
		Model m = inDomain(model(locked, free));
		TriggerProtectSubmittedCommands protect = new TriggerProtectSubmittedCommands(resource, domain, Set.of(TEXT));

		// The change to the free kernel and the change to a Thing inside the running kernel share
		// one transaction.
		String err = stderrOf(() -> run(() -> {
			free.getRequiredLibraries().add("io");
			t.setName("u");
		}));
		assertTrue(err.contains("(it is in locked command: locked)"), err);
		assertEquals("t", t.getName());
		// The whole transaction was rolled back, so even the free kernel's allowed change is gone.
		assertEquals(List.of(), free.getRequiredLibraries());
		assertFalse(domain.getCommandStack().canUndo());

		// Changing the status of the locked kernel itself is accepted.
		run(() -> locked.setStatus(KernelStatus.DONE));
		run(() -> t.eSet(TEXT, "ignored"));
		assertEquals(KernelStatus.DONE, locked.getStatus());
		assertEquals("ignored", t.eGet(TEXT));

		// Removing the running kernel is rolled back, while removing the design one below goes
		// through.
		stderrOf(() -> run(() -> m.getCommands().remove(locked)));
		run(() -> m.getCommands().remove(free));
		assertEquals(List.of(locked), m.getCommands());

		protect.dispose();
		// With this instance, built with true, removing the kernel commits.
		new TriggerProtectSubmittedCommands(resource, domain, true);
		run(() -> m.getCommands().remove(locked));
		assertEquals(List.of(), m.getCommands());
	}

	@Test
	void idUpdateRegistersIdsWhenTheTransactionClosesAndReportsDuplicates() {
		ElementIDManager ids = new ElementIDManager(domain.getResourceSet());
		// The trigger listens to the domain's lifecycle, not to single notifications.
		TransactionUtil.getAdapter(domain, TransactionalEditingDomain.Lifecycle.class)
				.addTransactionalEditingDomainListener(new TriggerIdUpdate(ids));
		Model m = inDomain(model());
		Thing a = thing("a");
		run(() -> {
			m.getCommands().add(a);
			// Inside the open transaction the ID is not registered yet; that happens when the
			// transaction closes.
			assertFalse(ids.getIntrinsicIDToEObjectMap().containsKey("a"));
		});
		assertSame(a, ids.getIntrinsicIDToEObjectMap().get("a"));
		// A second "a" has no valid ID because the name is taken, while "b" is free.
		assertFalse(ids.hasValidID(thing("a")));
		assertTrue(ids.hasValidID(thing("b")));

		run(() -> a.setName("b"));
		assertEquals(Set.of("b"), ids.getIntrinsicIDToEObjectMap().keySet());
		run(() -> m.getCommands().remove(a));
		assertEquals(Set.of(), ids.getIntrinsicIDToEObjectMap().keySet());
		run(() -> run(() -> m.getCommands().add(thing("n")))); // a nested transaction's change belongs to its root
		assertEquals(Set.of("n"), ids.getIntrinsicIDToEObjectMap().keySet());
		Object n = ids.getIntrinsicIDToEObjectMap().get("n");
		String twin = stderrOf(() -> run(() -> m.getCommands().add(thing("n")))); // keeps the registered one
		assertTrue(twin.contains("duplicate IDs: n"), twin);
		assertSame(n, ids.getIntrinsicIDToEObjectMap().get("n"));
		Thing ha = thing("a"), hb = thing("b");
		run(() -> m.getCommands().add(group("h", ha, hb)));
		run(() -> ha.setName("c"));
		run(() -> ((Group) ha.eContainer()).getCommands().remove(hb)); // old ids are qualified by the namespace
		// The group is registered as "h" and its member as "h::c", and the removed hb leaves no
		// entry.
		assertEquals(Set.of("n", "h", "h::c"), ids.getIntrinsicIDToEObjectMap().keySet());
		run(() -> m.getCommands().clear());

		// Two new commands with the same ID in one transaction are also reported.
		String err = stderrOf(() -> run(() -> m.getCommands().addAll(List.of(thing("d"), thing("d")))));
		assertTrue(err.contains("duplicate IDs: d"), err);
	}

	@Test
	void logWritesEachTransactionsChangesWhenDebugIsOn() {
		Thing a = thing("a");
		inDomain(model(a));
		System.setProperty("zenladex.debug", "true");
		try {
			domain.addResourceSetListener(new TriggerLog());
			String err = stderrOf(() -> run(() -> a.eSet(TEXT, "hello")));
			// The pattern expects a hexadecimal transaction id and a SET line showing the text
			// changing from null to hello.
			assertTrue(err.matches("(?s)DEBUG: Transaction \\([0-9A-F]+\\) about to commit:\n \\* SET .*\\.text null --> hello\n.*"), err);
		} finally {
			System.clearProperty("zenladex.debug");
		}
		// The listener is still attached, so the empty output shows the property is checked at
		// each commit.
		assertEquals("", stderrOf(() -> run(() -> a.eSet(TEXT, "bye"))));
	}

	@Test
	void listAdapterMirrorsAddRemoveMoveButNotARollback() {
		Model m = inDomain(model(thing("a"), thing("b")));
		List<String> log = new ArrayList<>();
		m.eAdapters().add(new ListAdapter<Command>(m, CommandsPackage.Literals.COMMAND_CONTAINER__COMMANDS) {
			@Override
			protected void add(int pos, Command c) {
				log.add("add " + c.getId() + " " + pos);
			}

			@Override
			protected void remove(int pos, Command c) {
				log.add("remove " + c.getId() + " " + pos);
			}

			@Override
			protected void moveElement(int pos, int oldPos) {
				log.add("move " + oldPos + " " + pos);
			}
		});
		run(() -> m.getCommands().add(thing("c")));
		// EList.move takes the new position first, so c goes from 2 to 0, giving c, a, b; the
		// adapter logs the old position, then the new one.
		run(() -> m.getCommands().move(0, 2));
		// Removes a, which is at position 1 after the move.
		run(() -> m.getCommands().remove(1));
		run(() -> {
			m.getCommands().add(thing("d"));
			((InternalTransactionalEditingDomain) domain).getActiveTransaction().abort(Status.CANCEL_STATUS);
		});
		// The aborted add of d is logged, but its rollback produces no remove entry.
		assertEquals(List.of("add c 2", "move 2 0", "remove a 1", "add d 2"), log);
		// d is gone from the list, which no longer matches the adapter's log.
		assertEquals(List.of("c", "b"), names(m));
	}
}
