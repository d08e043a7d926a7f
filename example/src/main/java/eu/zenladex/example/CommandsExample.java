/*
 * Runs a standalone window over one commands file. It starts the host, forces the command packages
 * to initialize, and loads the file through a transactional editing domain with an ID-update
 * listener. It then installs three triggers on the loaded model. The window lists the model's
 * commands beside a property section for the selected one. Buttons open the wizard editor, the
 * preference page, and save. Every command executed on the domain's stack refreshes the list. When
 * the window closes, the triggers, the host and the display are disposed in that order.
 */
package eu.zenladex.example;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.Model;
import eu.zenladex.commands.impl.CommandWithNameImpl;
import eu.zenladex.commands.provider.IElementEditorProvider;
import eu.zenladex.commands.provider.addos.image.CommandsEditImageRegistryAddon;
import eu.zenladex.commands.provider.elementEditor.properties.ZenlaDexPropertySection;
import eu.zenladex.commands.provider.elementEditor.wizard.WizardEditor;
import eu.zenladex.commands.provider.preferences.CommandPreferencePage;
import eu.zenladex.commands.provider.util.DefaultAdapterFactory;
import eu.zenladex.commands.util.CommandResourceFactoryImpl;
import eu.zenladex.commands.util.ElementIDManager;
import eu.zenladex.commands.util.TriggerIdUpdate;
import eu.zenladex.commands.util.TriggerLibraryLinker;
import eu.zenladex.commands.util.TriggerProtectSubmittedCommands;
import eu.zenladex.commands.util.TriggerReorderCommands;
import eu.zenladex.utils.IDisposable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.common.collect.ImmutableSet;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import workbench.standin.WorkbenchStandIn;

/**
 * Does the host application's part: starts the Eclipse runtime and the image add-on, loads the commands file named
 * on the command line into a transactional editing domain with the triggers installed, and shows its commands in
 * one window as the application's model view would.
 */
public final class CommandsExample {

	/** The one command type a calling plug-in declares here: a named step, written {@code STEP} in the file. */
	static class Step extends CommandWithNameImpl {
		/**
		 * Filled in by the static block; each Step reports it through eSetClass in the
		 * constructor.
		 */
		static final EClass ECLASS = EcoreFactory.eINSTANCE.createEClass();
		static {
			ECLASS.setName("Step");
			ECLASS.getESuperTypes().add(CommandsPackage.Literals.COMMAND_WITH_NAME);
			EcoreUtil.setAnnotation(ECLASS, "http://zenladex.eu/zenladex/commands/2.0.01/namespace.xmi", "name", "STEP");
			EcoreUtil.setAnnotation(ECLASS, "http://zenladex.eu/zenladex/commands/2.0.01/namespace.xmi", "value", "");
			EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
			pkg.setNsURI("http://zenladex.eu/example/commands");
			pkg.getEClassifiers().add(ECLASS);
			// Creates a Step for this class and leaves any other class to the inherited
			// EFactoryImpl behaviour.
			pkg.setEFactoryInstance(new EFactoryImpl() {
				@Override
				public EObject create(EClass eClass) {
					return eClass == ECLASS ? new Step() : super.create(eClass);
				}
			});
			// Registered globally by namespace URI so the resource set can resolve the package
			// when reading a file.
			EPackage.Registry.INSTANCE.put(pkg.getNsURI(), pkg);
		}

		/**
		 * Setting the class makes the object's features those of ECLASS instead of the generated
		 * supertype's.
		 */
		Step() {
			eSetClass(ECLASS);
		}
	}

	/** Opens the commands file named by the first argument; returns when its window is closed. */
	public static void main(String[] args) throws Exception {
		// The file path is required; with no argument, args[0] throws
		// ArrayIndexOutOfBoundsException.
		Path file = Path.of(args[0]);
		Display display = Display.getDefault();
		WorkbenchStandIn host = WorkbenchStandIn.start(Files.createTempDirectory("zenladex-example"), display,
				CommandsEditImageRegistryAddon.class);
		// EMF is first used once the runtime runs, as in the application (its package registry is then the global
		// one); the command packages are registered before the reader's first use
		CommandsPackage.eINSTANCE.eClass();
		// Reading Step.ECLASS runs Step's static initializer, which builds and registers its
		// package.
		Step.ECLASS.eClass();
		TransactionalEditingDomain domain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
		// Files ending in "cmds" are read and written by CommandResourceFactoryImpl; other
		// extensions fall back to the set's defaults.
		domain.getResourceSet().getResourceFactoryRegistry().getExtensionToFactoryMap().put("cmds",
				new CommandResourceFactoryImpl());
		// The ID-update listener is added to the domain's lifecycle before the file is loaded.
		TransactionUtil.getAdapter(domain, TransactionalEditingDomain.Lifecycle.class)
				.addTransactionalEditingDomainListener(new TriggerIdUpdate(new ElementIDManager(domain.getResourceSet())));
		// Loads on demand and throws if the file cannot be read.
		Resource resource = domain.getResourceSet().getResource(URI.createFileURI(file.toAbsolutePath().toString()), true);
		// The first root object is taken to be the Model; another root type fails with
		// ClassCastException.
		Model model = (Model) resource.getContents().get(0);
		// One filter on library-link name changes is shared by the linker and the reorder trigger.
		NotificationFilter libname = NotificationFilter.createFeatureFilter(CommandsPackage.Literals.LIBRARY_LINK__LIBNAME);
		// "math" is the library this application always links
		List<IDisposable> triggers = List.of(
				new TriggerLibraryLinker(resource, model, domain, libname, ImmutableSet.of("math")),
				new TriggerReorderCommands(resource, model, domain, libname),
				new TriggerProtectSubmittedCommands(resource, domain));

		Shell shell = new Shell(display);
		shell.setText("zenlaDex commands - " + file.getFileName());
		shell.setLayout(new GridLayout(1, false));
		SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TableViewer list = new TableViewer(sash, SWT.SINGLE | SWT.BORDER);
		list.setContentProvider(ArrayContentProvider.getInstance());
		list.setLabelProvider(new AdapterFactoryLabelProvider(DefaultAdapterFactory.adapterFactory));
		// The input is the model's live commands list; refreshes come from the stack listener
		// below.
		list.setInput(model.getCommands());
		Composite tab = new Composite(sash, SWT.NONE);
		tab.setLayout(new FillLayout());
		// The list takes one third of the width, the property tab two thirds.
		sash.setWeights(1, 2);
		ZenlaDexPropertySection section = new ZenlaDexPropertySection("Default") {
		};
		section.createControls(tab);
		// The section is cleared when the window is disposed.
		shell.addDisposeListener(e -> section.clear());
		// as a property view filters its sections, the tab is only for the commands that have an editor
		list.addSelectionChangedListener(e -> {
			Object selected = e.getStructuredSelection().getFirstElement();
			// Commands without an IElementEditorProvider adapter clear the section instead of
			// showing it.
			boolean hasTab = selected != null
					&& DefaultAdapterFactory.adapterFactory.adapt(selected, IElementEditorProvider.class) != null;
			section.setCommand(hasTab ? (Command) selected : null);
		});
		// Any command executed, undone or redone on the stack refreshes the list.
		domain.getCommandStack().addCommandStackListener(e -> list.refresh());

		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayout(new RowLayout());
		button(buttons, "Edit...", () -> {
			// SINGLE selection, so the first element is the only one; with nothing selected the
			// button does nothing.
			Object selected = ((IStructuredSelection) list.getSelection()).getFirstElement();
			if (selected != null) {
				// The boolean result is not needed; a committed edit reaches the list through the
				// stack listener.
				WizardEditor.edit(shell, domain, (EObject) selected);
			}
		});
		button(buttons, "Preferences...", () -> {
			PreferenceManager manager = new PreferenceManager();
			manager.addToRoot(new PreferenceNode("commands", new CommandPreferencePage()));
			new PreferenceDialog(shell, manager).open();
		});
		button(buttons, "Save", () -> {
			try {
				// Saves with default options; any failure is shown in an error dialog instead of
				// ending the program.
				resource.save(null);
			} catch (Exception e) {
				MessageDialog.openError(shell, "Save", e.toString());
			}
		});
		shell.setSize(800, 500);
		// the workbench runs its UI in the display's data-binding realm
		Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
			shell.open();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		});
		// Triggers are disposed before the host and the display they were set up under.
		triggers.forEach(IDisposable::dispose);
		host.dispose();
		display.dispose();
	}

	private static void button(Composite parent, String text, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		// Each press runs the given action on the UI thread, from the Selection listener.
		button.addListener(SWT.Selection, e -> action.run());
	}
}
