/*
 * Supplies a shared GUI test fixture. It builds a dynamic package with two command classes, starts
 * a host once, gives each test a fresh editing domain, resource and model, and offers helpers to
 * run model changes as stack commands and to script wizard dialogs. The static fields ed, model
 * and resource are replaced on every call to run, so tests must use them only inside run's body.
 * Tests call onDialog before the modal open it targets; the queued work then runs from that
 * dialog's event loop.
 */
package eu.zenladex.commands.provider.elementEditor.wizard;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandContainer;
import eu.zenladex.commands.CommandsFactory;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.Model;
import eu.zenladex.commands.Referrable;
import eu.zenladex.commands.impl.CommandWithNameImpl;
import eu.zenladex.commands.impl.KernelCommandImpl;
import eu.zenladex.commands.provider.addos.image.CommandsEditImageRegistryAddon;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import workbench.standin.WorkbenchStandIn;

/**
 * GUI test set-up: the command types a calling plug-in declares (Thing: a named command with an int "count", a
 * double "ratio" and a "ref" to a command; Kernel: a kernel command containing commands), the host (runtime,
 * image add-on, data binding realm), a model in a transactional editing domain, and helpers that drive an open
 * dialog.
 */
public final class Ui {
	/**
	 * Created empty here and filled in by the static block; the Thing and Kernel constructors use
	 * them through eSetClass.
	 */
	public static final EClass THING = EcoreFactory.eINSTANCE.createEClass(), KERNEL = EcoreFactory.eINSTANCE.createEClass();
	public static final EAttribute COUNT = EcoreFactory.eINSTANCE.createEAttribute(), RATIO = EcoreFactory.eINSTANCE.createEAttribute();
	public static final EReference REF = EcoreFactory.eINSTANCE.createEReference();
	static {
		EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
		pkg.setNsURI("http://zenladex.eu/test/ui");
		THING.setName("Thing");
		// Thing inherits its name from COMMAND_WITH_NAME; COUNT, RATIO and REF are added as its
		// own features below.
		THING.getESuperTypes().add(CommandsPackage.Literals.COMMAND_WITH_NAME);
		COUNT.setName("count");
		COUNT.setEType(EcorePackage.Literals.EINT);
		RATIO.setName("ratio");
		RATIO.setEType(EcorePackage.Literals.EDOUBLE);
		REF.setName("ref");
		REF.setEType(CommandsPackage.Literals.COMMAND);
		THING.getEStructuralFeatures().add(COUNT);
		THING.getEStructuralFeatures().add(RATIO);
		THING.getEStructuralFeatures().add(REF);
		KERNEL.setName("Kernel");
		KERNEL.getESuperTypes().add(CommandsPackage.Literals.KERNEL_COMMAND);
		// Two supertypes give Kernel both the kernel command's features and the container's
		// commands list.
		KERNEL.getESuperTypes().add(CommandsPackage.Literals.COMMAND_CONTAINER);
		pkg.getEClassifiers().add(THING);
		pkg.getEClassifiers().add(KERNEL);
		// The factory returns a new Thing with a null name and count 0 for any requested class,
		// KERNEL included.
		pkg.setEFactoryInstance(new EFactoryImpl() {
			@Override
			public EObject create(EClass eClass) {
				return new Thing(null, 0);
			}
		});
	}

	/**
	 * The class is set first so that COUNT is a feature of the object's class when eSet runs.
	 */
	public static class Thing extends CommandWithNameImpl {
		public Thing(String name, int count) {
			eSetClass(THING);
			setName(name);
			eSet(COUNT, count);
		}
	}

	public static class Kernel extends KernelCommandImpl implements CommandContainer {
		public Kernel() {
			eSetClass(KERNEL);
		}

		@SuppressWarnings("unchecked")
		@Override
		public EList<Command> getCommands() {
			// The list is read reflectively through the container feature, whose id is translated
			// by eDerivedStructuralFeatureID below.
			return (EList<Command>) eGet(CommandsPackage.Literals.COMMAND_CONTAINER__COMMANDS);
		}

		/**
		 * Every feature id asked for on behalf of CommandContainer maps to 2, whatever its base
		 * id; other interfaces go to the inherited mapping.
		 */
		@Override
		public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
			// the commands come after id and status
			return baseClass == CommandContainer.class ? 2 : super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
		}

		@Override
		public EList<Referrable> providesInternally() {
			return ECollections.emptyEList();
		}
	}

	/**
	 * Started by the first run call and kept for all later tests in the same JVM; it is not
	 * disposed here.
	 */
	private static WorkbenchStandIn host;
	public static TransactionalEditingDomain ed;
	public static Model model;
	public static Resource resource;

	/** Starts the host once and runs the test body in the display's realm, on a fresh model. */
	public static void run(Runnable body) throws Exception {
		Display display = Display.getDefault();
		if (host == null) {
			host = WorkbenchStandIn.start(Files.createTempDirectory("ui"), display, CommandsEditImageRegistryAddon.class);
		}
		// A new domain on each run, so the command stack and undo history of one test never reach
		// the next.
		ed = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
		resource = new ResourceImpl(URI.createURI("test:/model"));
		ed.getResourceSet().getResources().add(resource);
		model = CommandsFactory.eINSTANCE.createModel();
		resource.getContents().add(model);
		// The body runs with the display's realm as default, which the data-binding observables
		// created by wizards and tests need.
		Realm.runWithDefault(DisplayRealm.getRealm(display), body);
	}

	/** Runs r in a command of the stack (changes go into the transaction). */
	public static void exec(Runnable r) {
		// The change runs in a RecordingCommand on the stack, so it is one undoable entry that
		// tests can later undo.
		ed.getCommandStack().execute(new RecordingCommand(ed) {
			@Override
			protected void doExecute() {
				r.run();
			}
		});
	}

	/** Runs the step on the next open wizard dialog, from its event loop. */
	public static void onDialog(Consumer<WizardDialog> step) {
		// asyncExec runs the lambda only when an event loop dispatches, which happens inside the
		// modal open the caller starts next.
		Display.getDefault().asyncExec(() -> {
			for (Shell s : Display.getDefault().getShells()) {
				// A JFace Window stores itself as its shell's data. The visibility check waits
				// until the dialog is actually shown.
				if (s.getData() instanceof WizardDialog && s.isVisible()) {
					step.accept((WizardDialog) s.getData());
					return;
				}
			}
			// If no visible wizard dialog exists yet, the lambda queues itself again, so it polls
			// on each pass of the event loop until one appears.
			onDialog(step);
		});
	}

	/**
	 * Depth-first, root first, children in their order, so get(0) is the first matching control in
	 * tree order.
	 */
	public static <T extends Control> List<T> find(Control c, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	public static Button button(Control root, String label) {
		// Mnemonic ampersands are stripped so "&Finish" matches "Finish"; the first match in tree
		// order wins, and get() throws NoSuchElementException if none matches.
		return find(root, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(label)).findFirst().get();
	}

	public static void press(Control root, String label) {
		// Sends a Selection event straight to the button's listeners instead of a real click.
		button(root, label).notifyListeners(SWT.Selection, new Event());
	}
}
