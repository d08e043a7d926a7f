/*
 * EMF adapter factory for the commands package. isFactoryForType accepts the package object itself
 * or any EObject whose class belongs to that package. createAdapter passes the target to a
 * CommandsSwitch whose cases each forward to a create method for one model type. All of those
 * methods return null here, so a subclass overrides only the ones it needs. The package reference
 * is a static field shared by every instance and filled in by the first constructor call.
 */
package eu.zenladex.commands.util;

import eu.zenladex.commands.AutoDependency;
import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandContainer;
import eu.zenladex.commands.CommandWithName;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.KernelCommand;
import eu.zenladex.commands.LibraryLink;
import eu.zenladex.commands.Model;
import eu.zenladex.commands.NamedElement;
import eu.zenladex.commands.Referrable;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jdt.annotation.Nullable;

/**
 * The adapter factory working on commands model elements.
 * 
 * @see CommandsPackage
 * @see CommandsSwitch
 */
public class CommandsAdapterFactory extends AdapterFactoryImpl {
	
	/**
	 * The model package.
	 */
	protected static CommandsPackage modelPackage;

	/**
	 * Creates a new instance.
	 */
	public CommandsAdapterFactory() {
		// The static field is assigned once; later instances reuse the value already set.
		if (modelPackage == null) {
			modelPackage = CommandsPackage.eINSTANCE;
		}
	}

	@Override
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			// Only the class's own package counts, so objects of classes from other packages are
			// rejected.
			return ((EObject)object).eClass().getEPackage() == modelPackage;
		}
		return false;
	}

	/**
	 * The switch that decides which method should be used to create an adapter for an object.
	 */
	protected CommandsSwitch<@Nullable Adapter> modelSwitch =
		new CommandsSwitch<@Nullable Adapter>() {
			// Each case only forwards to a create method, so a subclass changes behaviour by
			// overriding that method rather than the switch.
			@Override
			public Adapter caseReferrable(Referrable object) {
				return createReferrableAdapter();
			}
			@Override
			public Adapter caseCommand(Command object) {
				return createCommandAdapter();
			}
			@Override
			public Adapter caseCommandContainer(CommandContainer object) {
				return createCommandContainerAdapter();
			}
			@Override
			public Adapter caseModel(Model object) {
				return createModelAdapter();
			}
			@Override
			public Adapter caseNamedElement(NamedElement object) {
				return createNamedElementAdapter();
			}
			@Override
			public Adapter caseCommandWithName(CommandWithName object) {
				return createCommandWithNameAdapter();
			}
			@Override
			public Adapter caseKernelCommand(KernelCommand object) {
				return createKernelCommandAdapter();
			}
			@Override
			public Adapter caseLibraryLink(LibraryLink object) {
				return createLibraryLinkAdapter();
			}
			@Override
			public Adapter caseAutoDependency(AutoDependency object) {
				return createAutoDependencyAdapter();
			}
			// Reached for objects that none of the typed cases handle.
			@Override
			public Adapter defaultCase(EObject object) {
				return createEObjectAdapter();
			}
		};

	@Override
	public Adapter createAdapter(Notifier target) {
		// The cast assumes the notifier is an EObject; any other notifier throws
		// ClassCastException.
		return modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Null means no adapter is made for this type; override to supply one.
	 */
	public Adapter createReferrableAdapter() {
		return null;
	}

	public Adapter createCommandContainerAdapter() {
		return null;
	}

	public Adapter createModelAdapter() {
		return null;
	}

	public Adapter createNamedElementAdapter() {
		return null;
	}

	public Adapter createCommandWithNameAdapter() {
		return null;
	}

	public Adapter createCommandAdapter() {
		return null;
	}

	public Adapter createKernelCommandAdapter() {
		return null;
	}

	public Adapter createLibraryLinkAdapter() {
		return null;
	}

	public Adapter createAutoDependencyAdapter() {
		return null;
	}
	
	/**
	 * Fallback used by defaultCase; it also yields null unless overridden.
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

}
