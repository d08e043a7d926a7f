/*
 * Builds and registers the Ecore metamodel for the commands language. createPackageContents first
 * creates empty classes, features, the KernelStatus enum and the two array data types, keyed by
 * the ID constants. initializePackageContents then fills in names, supertypes, types,
 * multiplicities, operations and enum literals, and it dereferences the fields the first step set,
 * so the two must run in that order. init runs both once, registers CommandsValidator for the
 * package, freezes it and registers it under its namespace URI. Each feature getter reads a
 * class's own feature list by position, so it depends on the order in which createPackageContents
 * adds features.
 */
package eu.zenladex.commands.impl;

import eu.zenladex.commands.AutoDependency;
import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandContainer;
import eu.zenladex.commands.CommandWithName;
import eu.zenladex.commands.CommandsFactory;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.KernelCommand;
import eu.zenladex.commands.KernelStatus;
import eu.zenladex.commands.LibraryLink;
import eu.zenladex.commands.Model;
import eu.zenladex.commands.NamedElement;
import eu.zenladex.commands.Referrable;
import eu.zenladex.commands.Usable;
import eu.zenladex.commands.datatypes.DoubleArray;
import eu.zenladex.commands.datatypes.IntArray;
import eu.zenladex.commands.util.CommandsValidator;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EGenericType;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class CommandsPackageImpl extends EPackageImpl implements CommandsPackage {
	/**
	 * This field and the other metaobject fields stay null until createPackageContents runs, so
	 * getters called before then return null.
	 */
	private EClass referrableEClass = null;

	private EClass commandContainerEClass = null;

	private EClass modelEClass = null;

	private EClass namedElementEClass = null;

	private EClass commandWithNameEClass = null;

	private EClass commandEClass = null;

	private EClass kernelCommandEClass = null;

	private EClass libraryLinkEClass = null;

	private EClass autoDependencyEClass = null;

	private EClass usableEClass = null;

	private EEnum kernelStatusEEnum = null;

	private EDataType eIntArrayEDataType = null;

	private EDataType eDoubleArrayEDataType = null;

	/**
	 * Creates an instance of the model <b>Package</b> for the package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see eu.zenladex.commands.CommandsPackage#eNS_URI
	 * @see #init()
	 */
	private CommandsPackageImpl() {
		// Passes the namespace URI and the factory instance that this package hands out through
		// getEFactoryInstance.
		super(eNS_URI, CommandsFactory.eINSTANCE);
	}

	/**
	 * Static, so after the first init every later call in the process returns whatever the
	 * registry holds for the URI.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model.
	 * 
	 * @see #eNS_URI
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
	public static CommandsPackage init() {
		// Repeat calls skip building and return the registered package, cast to the package
		// interface.
		if (isInited) return (CommandsPackage)EPackage.Registry.INSTANCE.getEPackage(CommandsPackage.eNS_URI);

		// Obtain or create and register package
		CommandsPackageImpl theCommandsPackage = (CommandsPackageImpl)(EPackage.Registry.INSTANCE.get(eNS_URI) instanceof CommandsPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new CommandsPackageImpl());

		// Set before the contents are built, so an init call made while building is under way
		// returns early instead of building a second time.
		isInited = true;

		// Create package meta-data objects
		theCommandsPackage.createPackageContents();

		// Initialize created meta-data
		theCommandsPackage.initializePackageContents();

		// Register package validator
		EValidator.Registry.INSTANCE.put
			(theCommandsPackage, 
			 new EValidator.Descriptor() {
				 // The descriptor hands out the shared CommandsValidator.INSTANCE only when a
				 // validator is first requested for this package.
				 @Override
				public EValidator getEValidator() {
					return CommandsValidator.INSTANCE;
				}
			 });

		// Mark meta-data to indicate it can't be changed
		theCommandsPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put(CommandsPackage.eNS_URI, theCommandsPackage);
		return theCommandsPackage;
	}


	@Override
	public EClass getReferrable() {
		return referrableEClass;
	}

	@Override
	public EAttribute getReferrable_Id() {
		// Index 0 is correct because createPackageContents adds exactly one attribute, the id, to
		// this class. The feature getters below rely on the same rule for their own classes.
		return (EAttribute)referrableEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getCommandContainer() {
		return commandContainerEClass;
	}

	@Override
	public EReference getCommandContainer_Commands() {
		return (EReference)commandContainerEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getModel() {
		return modelEClass;
	}

	@Override
	public EClass getNamedElement() {
		return namedElementEClass;
	}

	@Override
	public EAttribute getNamedElement_Name() {
		return (EAttribute)namedElementEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getCommandWithName() {
		return commandWithNameEClass;
	}

	@Override
	public EClass getCommand() {
		return commandEClass;
	}

	@Override
	public EClass getKernelCommand() {
		return kernelCommandEClass;
	}

	@Override
	public EAttribute getKernelCommand_Status() {
		return (EAttribute)kernelCommandEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getLibraryLink() {
		return libraryLinkEClass;
	}

	@Override
	public EAttribute getLibraryLink_Libname() {
		return (EAttribute)libraryLinkEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getAutoDependency() {
		return autoDependencyEClass;
	}

	@Override
	public EClass getUsable() {
		return usableEClass;
	}

	@Override
	public EEnum getKernelStatus() {
		return kernelStatusEEnum;
	}

	@Override
	public EDataType getEIntArray() {
		return eIntArrayEDataType;
	}

	@Override
	public EDataType getEDoubleArray() {
		return eDoubleArrayEDataType;
	}

	@Override
	public CommandsFactory getCommandsFactory() {
		// The factory passed to the constructor.
		return (CommandsFactory)getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 */
	public void createPackageContents() {
		// The flag makes repeat calls do nothing, which init relies on when it finds an existing
		// instance in the registry.
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		referrableEClass = createEClass(REFERRABLE);
		// Only the slot is created here. The attribute's type and flags are set in
		// initializePackageContents.
		createEAttribute(referrableEClass, REFERRABLE__ID);

		commandEClass = createEClass(COMMAND);

		commandContainerEClass = createEClass(COMMAND_CONTAINER);
		createEReference(commandContainerEClass, COMMAND_CONTAINER__COMMANDS);

		modelEClass = createEClass(MODEL);

		namedElementEClass = createEClass(NAMED_ELEMENT);
		createEAttribute(namedElementEClass, NAMED_ELEMENT__NAME);

		commandWithNameEClass = createEClass(COMMAND_WITH_NAME);

		kernelCommandEClass = createEClass(KERNEL_COMMAND);
		createEAttribute(kernelCommandEClass, KERNEL_COMMAND__STATUS);

		libraryLinkEClass = createEClass(LIBRARY_LINK);
		createEAttribute(libraryLinkEClass, LIBRARY_LINK__LIBNAME);

		autoDependencyEClass = createEClass(AUTO_DEPENDENCY);

		usableEClass = createEClass(USABLE);

		// Create enums
		kernelStatusEEnum = createEEnum(KERNEL_STATUS);

		// Create data types
		eIntArrayEDataType = createEDataType(EINT_ARRAY);
		// Both data types get their instance classes, IntArray and DoubleArray, during
		// initialization.
		eDoubleArrayEDataType = createEDataType(EDOUBLE_ARRAY);
	}

	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		// Running this before createPackageContents would dereference null class fields at the
		// first supertype line.
		isInitialized = true;

		// Initialize package
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Add supertypes to classes
		commandEClass.getESuperTypes().add(this.getReferrable());
		modelEClass.getESuperTypes().add(this.getCommandContainer());
		commandWithNameEClass.getESuperTypes().add(this.getCommand());
		commandWithNameEClass.getESuperTypes().add(this.getNamedElement());
		kernelCommandEClass.getESuperTypes().add(this.getCommand());
		libraryLinkEClass.getESuperTypes().add(this.getKernelCommand());
		libraryLinkEClass.getESuperTypes().add(this.getAutoDependency());
		autoDependencyEClass.getESuperTypes().add(this.getReferrable());
		usableEClass.getESuperTypes().add(this.getReferrable());

		// Initialize classes, features, and operations; add parameters
		initEClass(referrableEClass, Referrable.class, "Referrable", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The id is transient, derived and not changeable. It is never saved and cannot be set
		// through reflective eSet, so CommandImpl sets it through its protected setId.
		initEAttribute(getReferrable_Id(), ecorePackage.getEString(), "id", null, 0, 1, Referrable.class, IS_TRANSIENT, !IS_VOLATILE, !IS_CHANGEABLE, !IS_UNSETTABLE, IS_ID, IS_UNIQUE, IS_DERIVED, IS_ORDERED);

		initEClass(commandEClass, Command.class, "Command", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// The operation's parameters are a diagnostic chain and a map whose two type arguments are
		// left as wildcards, matching the Map<?, ?> parameter in CommandImpl.
		EOperation op = addEOperation(commandEClass, ecorePackage.getEBoolean(), "hasNoCircularDependencies", 0, 1, IS_UNIQUE, IS_ORDERED);
		addEParameter(op, ecorePackage.getEDiagnosticChain(), "diagnostics", 0, 1, IS_UNIQUE, IS_ORDERED);
		EGenericType g1 = createEGenericType(ecorePackage.getEMap());
		EGenericType g2 = createEGenericType();
		g1.getETypeArguments().add(g2);
		g2 = createEGenericType();
		g1.getETypeArguments().add(g2);
		addEParameter(op, g1, "context", 0, 1, IS_UNIQUE, IS_ORDERED);

		// dependsOn and provides are unbounded (upper bound -1), unique and unordered, which fits
		// the UniqueEList results built in CommandImpl.
		addEOperation(commandEClass, this.getReferrable(), "dependsOn", 0, -1, IS_UNIQUE, !IS_ORDERED);

		addEOperation(commandEClass, this.getReferrable(), "provides", 0, -1, IS_UNIQUE, !IS_ORDERED);

		initEClass(commandContainerEClass, CommandContainer.class, "CommandContainer", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// A composite, persisted, unbounded reference without proxy resolution. Commands are saved
		// inside their container and belong to exactly one container at a time.
		initEReference(getCommandContainer_Commands(), this.getCommand(), null, "commands", null, 0, -1, CommandContainer.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Unlike dependsOn and provides, this operation is declared ordered.
		addEOperation(commandContainerEClass, this.getReferrable(), "providesInternally", 0, -1, IS_UNIQUE, IS_ORDERED);

		// Model and LibraryLink are the only classes not marked abstract, which is why the
		// factory's create handles only these two.
		initEClass(modelEClass, Model.class, "Model", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(namedElementEClass, NamedElement.class, "NamedElement", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The name is stored and changeable, unlike the derived id.
		initEAttribute(getNamedElement_Name(), ecorePackage.getEString(), "name", null, 0, 1, NamedElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Declared with the same diagnostics and context parameters as hasNoCircularDependencies,
		// so a validator can call both the same way.
		op = addEOperation(namedElementEClass, ecorePackage.getEBoolean(), "hasValidName", 0, 1, IS_UNIQUE, IS_ORDERED);
		addEParameter(op, ecorePackage.getEDiagnosticChain(), "diagnostics", 0, 1, IS_UNIQUE, IS_ORDERED);
		g1 = createEGenericType(ecorePackage.getEMap());
		g2 = createEGenericType();
		g1.getETypeArguments().add(g2);
		g2 = createEGenericType();
		g1.getETypeArguments().add(g2);
		addEParameter(op, g1, "context", 0, 1, IS_UNIQUE, IS_ORDERED);

		initEClass(commandWithNameEClass, CommandWithName.class, "CommandWithName", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(kernelCommandEClass, KernelCommand.class, "KernelCommand", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The status has a lower bound of 1, a default literal of NONE and is transient, so it is
		// not saved. The default is turned into a value through the factory, so it must be
		// accepted by createKernelStatusFromString.
		initEAttribute(getKernelCommand_Status(), this.getKernelStatus(), "status", "NONE", 1, 1, KernelCommand.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		addEOperation(kernelCommandEClass, ecorePackage.getEString(), "getRequiredLibraries", 0, -1, IS_UNIQUE, !IS_ORDERED);

		// Created with no return type, then given the generic type EMap<String, String> by
		// initEOperation below.
		op = addEOperation(kernelCommandEClass, null, "getKernelProperties", 0, 1, IS_UNIQUE, IS_ORDERED);
		g1 = createEGenericType(ecorePackage.getEMap());
		g2 = createEGenericType(ecorePackage.getEString());
		g1.getETypeArguments().add(g2);
		g2 = createEGenericType(ecorePackage.getEString());
		g1.getETypeArguments().add(g2);
		initEOperation(op, g1);

		initEClass(libraryLinkEClass, LibraryLink.class, "LibraryLink", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The library name is stored, changeable and optional.
		initEAttribute(getLibraryLink_Libname(), ecorePackage.getEString(), "libname", null, 0, 1, LibraryLink.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Marked as an interface, so it serves only as a mixed-in supertype, as it does for
		// LibraryLink.
		initEClass(autoDependencyEClass, AutoDependency.class, "AutoDependency", IS_ABSTRACT, IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(usableEClass, Usable.class, "Usable", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// Initialize enums and add enum literals
		initEEnum(kernelStatusEEnum, KernelStatus.class, "KernelStatus");
		// The order of these calls sets the order of the enum's literals in the metamodel.
		addEEnumLiteral(kernelStatusEEnum, KernelStatus.NONE);
		addEEnumLiteral(kernelStatusEEnum, KernelStatus.ERROR);
		addEEnumLiteral(kernelStatusEEnum, KernelStatus.DESIGN);
		addEEnumLiteral(kernelStatusEEnum, KernelStatus.SUBMITTED);
		addEEnumLiteral(kernelStatusEEnum, KernelStatus.AVAILABLE);
		addEEnumLiteral(kernelStatusEEnum, KernelStatus.QUEUED);
		addEEnumLiteral(kernelStatusEEnum, KernelStatus.RUNNING);
		addEEnumLiteral(kernelStatusEEnum, KernelStatus.PAUSED);
		addEEnumLiteral(kernelStatusEEnum, KernelStatus.STOPPING);
		addEEnumLiteral(kernelStatusEEnum, KernelStatus.DONE);

		// Initialize data types
		initEDataType(eIntArrayEDataType, IntArray.class, "EIntArray", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		// Both data types are serializable, so their values are saved as text through the
		// factory's createFromString and convertToString.
		initEDataType(eDoubleArrayEDataType, DoubleArray.class, "EDoubleArray", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);

		// Create resource
		createResource(eNS_URI);

		// Create annotations
		createNamespaceAnnotations();
	}

	/**
	 * Initializes the namespace annotations.
	 */
	protected void createNamespaceAnnotations() {
		// The namespace annotation is attached only to the LibraryLink class.
		String source = "http://zenladex.eu/zenladex/commands/2.0.01/namespace.xmi";		
		// The details are given as alternating key and value strings, here name and value.
		addAnnotation
		  (libraryLinkEClass, 
		   source, 
		   new String[] {
			"name", "LIBRARY_LINK",
			"value", ""
		   });
	}

} //CommandsPackageImpl
