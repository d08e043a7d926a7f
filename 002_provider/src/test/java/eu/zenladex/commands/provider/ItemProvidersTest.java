/*
 * Exercises the labels, type names, property descriptors and image overlay of item providers
 * reached through DefaultAdapterFactory, using a command type declared outside the commands
 * package. The host runtime is started once for all tests with the image registry add-on, so
 * ImgCommands images can be requested. Each test adapts plain model objects and checks what the
 * providers return.
 */
package eu.zenladex.commands.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.commands.CommandsFactory;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.LibraryLink;
import eu.zenladex.commands.impl.CommandWithNameImpl;
import eu.zenladex.commands.provider.util.DefaultAdapterFactory;
import eu.zenladex.commands.provider.util.ImgCommands;
import eu.zenladex.commands.provider.addos.image.CommandsEditImageRegistryAddon;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import workbench.standin.WorkbenchStandIn;

/** Item providers, as callers reach them through DefaultAdapterFactory. */
class ItemProvidersTest {

	/** A named command type as a calling plug-in declares it, in its own EPackage. */
	static final EClass NAMED = EcoreFactory.eINSTANCE.createEClass();
	static {
		// CommandWithName as supertype gives the class the name feature that the label and
		// property descriptor tests rely on.
		NAMED.setName("TestCommand");
		NAMED.getESuperTypes().add(CommandsPackage.Literals.COMMAND_WITH_NAME);
		// A fresh EPackage owns the class, as a calling plug-in's package would; it is not put
		// into the package registry here.
		EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
		pkg.setName("test");
		pkg.setNsURI("http://zenladex.eu/test/provider");
		pkg.getEClassifiers().add(NAMED);
	}

	/**
	 * eSetClass makes eClass() report TestCommand instead of the generated class, so getTypeName
	 * and the providers see the declared type.
	 */
	static class TestCommand extends CommandWithNameImpl {
		TestCommand(String name) {
			eSetClass(NAMED);
			setName(name);
		}
	}

	@TempDir
	static Path workArea;
	static WorkbenchStandIn host;

	@BeforeAll
	static void start() throws Exception {
		// Started once per class; passing the add-on makes the image registry exist before
		// doOverlay and ImgCommands are used.
		host = WorkbenchStandIn.start(workArea, Display.getDefault(), CommandsEditImageRegistryAddon.class);
	}

	@AfterAll
	static void stop() throws Exception {
		host.dispose();
	}

	/**
	 * Adapts with IItemLabelProvider as the type, so the cast holds only when the factory supplies
	 * a label provider for that object.
	 */
	private static String text(EObject o) {
		return ((IItemLabelProvider) DefaultAdapterFactory.adapterFactory.adapt(o, IItemLabelProvider.class)).getText(o);
	}

	@Test
	void labelsAndTypeNames() {
		LibraryLink link = CommandsFactory.eINSTANCE.createLibraryLink();
		link.setLibname("lib");
		// A link's label is Command plus its id; named commands get NamedElement plus the name,
		// and a null name leaves the prefix alone.
		assertEquals("Command _LibraryLink_lib", text(link));
		assertEquals("NamedElement first", text(new TestCommand("first")));
		assertEquals("NamedElement", text(new TestCommand(null)));
		assertEquals("LibraryLink", DefaultAdapterFactory.getTypeName(link));
		// no "_UI_TestCommand_type" in the calling plug-in's resources: the EClass name
		assertEquals("TestCommand", DefaultAdapterFactory.getTypeName(new TestCommand("first")));
	}

	@Test
	void namePropertyDescriptorEditsTheName() {
		TestCommand cmd = new TestCommand("first");
		IItemPropertySource source = (IItemPropertySource) DefaultAdapterFactory.adapterFactory.adapt(cmd, IItemPropertySource.class);
		// The descriptor is looked up by the feature name; writing through it must reach the
		// object's own name.
		IItemPropertyDescriptor name = source.getPropertyDescriptor(cmd, "name");
		assertEquals("Name", name.getDisplayName(cmd));
		assertEquals("The Name of the NamedElement", name.getDescription(cmd));
		assertTrue(name.canSetProperty(cmd));
		name.setPropertyValue(cmd, "second");
		assertEquals("second", cmd.getName());
	}

	@Test
	void invalidCommandGetsTheErrorDecorator() {
		Image image = ImgCommands.EDIT.getImage();
		// A valid command gets back the very same Image, with no composition; one named not valid
		// gets a ComposedImage whose layers are the base image first, then the error decorator.
		assertSame(image, CommandItemProvider.doOverlay(new TestCommand("valid"), image));
		ComposedImage overlaid = (ComposedImage) CommandItemProvider.doOverlay(new TestCommand("not valid"), image);
		assertEquals(List.of(image, ImgCommands.ERROR_DECORATOR.getImage()), overlaid.getImages());
	}
}
