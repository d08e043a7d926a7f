/*
 * Checks, inside a started host runtime, that constructing a TriggerLibraryLinker on a model at
 * once puts the model's library links into order. The model starts with a duplicated io link, a
 * kernel command requiring math, and a math link placed after that command. The expected result
 * keeps one io link and moves the math link ahead of the command.
 */
package eu.zenladex.commands.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandsFactory;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.LibraryLink;
import eu.zenladex.commands.Model;
import eu.zenladex.commands.impl.KernelCommandImpl;
import eu.zenladex.commands.util.TriggerLibraryLinker;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.common.collect.ImmutableSet;

import workbench.standin.WorkbenchStandIn;

/** The runtime registers the edit plug-in's item providers from its plugin.xml; a host's editing domain uses them. */
class ItemProviderRegistrationTest {

	/**
	 * JUnit fills this static field with one temporary directory for the whole class, and the host
	 * uses it as its work area.
	 */
	@TempDir
	static Path workArea;

	/**
	 * The assertion below expects such a link's id to be _LibraryLink_ followed by the libname set
	 * here.
	 */
	private static LibraryLink link(String name) {
		LibraryLink l = CommandsFactory.eINSTANCE.createLibraryLink();
		l.setLibname(name);
		return l;
	}

	@Test
	void libraryLinkerRemovesDuplicateAndMisplacedLinksInTheHostsDomain() throws Exception {
		// EMF is first used once the runtime runs, as in the host
		WorkbenchStandIn host = WorkbenchStandIn.start(workArea, Display.getDefault());
		TransactionalEditingDomain domain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
		Resource resource = new ResourceImpl(URI.createURI("test:/model"));
		domain.getResourceSet().getResources().add(resource);
		// An anonymous kernel command whose only declared requirement is the math library; the
		// assertion maps it to fit because its id is not what is checked.
		Command fit = new KernelCommandImpl() {
			@Override
			public EList<String> getRequiredLibraries() {
				return ECollections.asEList("math");
			}
		};
		Model model = CommandsFactory.eINSTANCE.createModel();
		// Starting order io, io, fit, math: the second io is a duplicate, and math sits after the
		// command that requires it.
		model.getCommands().addAll(List.of(link("io"), link("io"), fit, link("math")));
		resource.getContents().add(model);
		// The linker is only constructed, never called, so the assertion right after shows it
		// changes the commands during construction; the feature filter limits the notifications it
		// reacts to to libname changes.
		new TriggerLibraryLinker(resource, model, domain,
				NotificationFilter.createFeatureFilter(CommandsPackage.Literals.LIBRARY_LINK__LIBNAME), ImmutableSet.of("io"));
		assertEquals(List.of("_LibraryLink_io", "_LibraryLink_math", "fit"),
				model.getCommands().stream().map(c -> c == fit ? "fit" : c.getId()).toList());
		host.dispose();
	}
}
