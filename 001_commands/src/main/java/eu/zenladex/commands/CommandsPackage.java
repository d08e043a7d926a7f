package eu.zenladex.commands;

import eu.zenladex.commands.impl.CommandsPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see eu.zenladex.commands.CommandsFactory
 */
public interface CommandsPackage extends EPackage {
	/**
	 * The package name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNAME = "commands";

	/**
	 * The package namespace URI.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_URI = "http://zenladex.eu/zenladex/commands/2.0.01/";

	/**
	 * The package namespace name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_PREFIX = "iCmd";

	/**
	 * The singleton instance of the package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	CommandsPackage eINSTANCE = CommandsPackageImpl.init();

	/**
	 * The meta object id for the '{@link eu.zenladex.commands.Referrable <em>Referrable</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see eu.zenladex.commands.Referrable
	 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getReferrable()
	 * @generated
	 */
	int REFERRABLE = 0;

	/**
	 * The feature id for the '<em><b>Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int REFERRABLE__ID = 0;

	/**
	 * The number of structural features of the '<em>Referrable</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int REFERRABLE_FEATURE_COUNT = 1;

	/**
	 * The meta object id for the '{@link eu.zenladex.commands.Command <em>Command</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see eu.zenladex.commands.Command
	 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getCommand()
	 * @generated
	 */
	int COMMAND = 1;

	/**
	 * The feature id for the '<em><b>Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int COMMAND__ID = REFERRABLE__ID;

	/**
	 * The number of structural features of the '<em>Command</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int COMMAND_FEATURE_COUNT = REFERRABLE_FEATURE_COUNT + 0;

	/**
	 * The meta object id for the '{@link eu.zenladex.commands.CommandContainer <em>Command Container</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see eu.zenladex.commands.CommandContainer
	 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getCommandContainer()
	 * @generated
	 */
	int COMMAND_CONTAINER = 2;

	/**
	 * The feature id for the '<em><b>Commands</b></em>' containment reference list.
	 * @ordered
	 */
	int COMMAND_CONTAINER__COMMANDS = 0;

	/**
	 * The number of structural features of the '<em>Command Container</em>' class.
	 * @ordered
	 */
	int COMMAND_CONTAINER_FEATURE_COUNT = 1;

	/**
	 * The meta object id for the '{@link eu.zenladex.commands.Model <em>Model</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see eu.zenladex.commands.Model
	 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getModel()
	 * @generated
	 */
	int MODEL = 3;

	/**
	 * The feature id for the '<em><b>Commands</b></em>' containment reference list.
	 * @ordered
	 */
	int MODEL__COMMANDS = 0;

	/**
	 * The number of structural features of the '<em>Model</em>' class.
	 * @ordered
	 */
	int MODEL_FEATURE_COUNT = 1;

	/**
	 * The meta object id for the '{@link eu.zenladex.commands.NamedElement <em>Named Element</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see eu.zenladex.commands.NamedElement
	 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getNamedElement()
	 * @generated
	 */
	int NAMED_ELEMENT = 4;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * @ordered
	 */
	int NAMED_ELEMENT__NAME = 0;

	/**
	 * The number of structural features of the '<em>Named Element</em>' class.
	 * @ordered
	 */
	int NAMED_ELEMENT_FEATURE_COUNT = 1;

	/**
	 * The meta object id for the '{@link eu.zenladex.commands.CommandWithName <em>Command With Name</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see eu.zenladex.commands.CommandWithName
	 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getCommandWithName()
	 * @generated
	 */
	int COMMAND_WITH_NAME = 5;

	/**
	 * The feature id for the '<em><b>Id</b></em>' attribute.
	 * @ordered
	 */
	int COMMAND_WITH_NAME__ID = 0;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * @ordered
	 */
	int COMMAND_WITH_NAME__NAME = 1;

	/**
	 * The number of structural features of the '<em>Command With Name</em>' class.
	 * @ordered
	 */
	int COMMAND_WITH_NAME_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link eu.zenladex.commands.KernelCommand <em>Kernel Command</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see eu.zenladex.commands.KernelCommand
	 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getKernelCommand()
	 * @generated
	 */
	int KERNEL_COMMAND = 6;

	/**
	 * The feature id for the '<em><b>Id</b></em>' attribute.
	 * @ordered
	 */
	int KERNEL_COMMAND__ID = 0;

	/**
	 * The feature id for the '<em><b>Status</b></em>' attribute.
	 * @ordered
	 */
	int KERNEL_COMMAND__STATUS = 1;

	/**
	 * The number of structural features of the '<em>Kernel Command</em>' class.
	 * @ordered
	 */
	int KERNEL_COMMAND_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link eu.zenladex.commands.LibraryLink <em>Library Link</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see eu.zenladex.commands.LibraryLink
	 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getLibraryLink()
	 * @generated
	 */
	int LIBRARY_LINK = 7;

	/**
	 * The feature id for the '<em><b>Id</b></em>' attribute.
	 * @ordered
	 */
	int LIBRARY_LINK__ID = 0;

	/**
	 * The feature id for the '<em><b>Status</b></em>' attribute.
	 * @ordered
	 */
	int LIBRARY_LINK__STATUS = 1;

	/**
	 * The feature id for the '<em><b>Libname</b></em>' attribute.
	 * @ordered
	 */
	int LIBRARY_LINK__LIBNAME = 2;

	/**
	 * The number of structural features of the '<em>Library Link</em>' class.
	 * @ordered
	 */
	int LIBRARY_LINK_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link eu.zenladex.commands.AutoDependency <em>Auto Dependency</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see eu.zenladex.commands.AutoDependency
	 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getAutoDependency()
	 * @generated
	 */
	int AUTO_DEPENDENCY = 8;

	/**
	 * The feature id for the '<em><b>Id</b></em>' attribute.
	 * @ordered
	 */
	int AUTO_DEPENDENCY__ID = 0;

	/**
	 * The number of structural features of the '<em>Auto Dependency</em>' class.
	 * @ordered
	 */
	int AUTO_DEPENDENCY_FEATURE_COUNT = 1;

	/**
	 * The meta object id for the '{@link eu.zenladex.commands.Usable <em>Usable</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see eu.zenladex.commands.Usable
	 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getUsable()
	 * @generated
	 */
	int USABLE = 9;

	/**
	 * The feature id for the '<em><b>Id</b></em>' attribute.
	 * @ordered
	 */
	int USABLE__ID = 0;

	/**
	 * The number of structural features of the '<em>Usable</em>' class.
	 * @ordered
	 */
	int USABLE_FEATURE_COUNT = 1;

	/**
	 * The meta object id for the '{@link eu.zenladex.commands.KernelStatus <em>Kernel Status</em>}' enum.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see eu.zenladex.commands.KernelStatus
	 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getKernelStatus()
	 * @generated
	 */
	int KERNEL_STATUS = 10;

	/**
	 * The meta object id for the '<em>EInt Array</em>' data type.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see int[]
	 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getEIntArray()
	 * @generated
	 */
	int EINT_ARRAY = 11;

	/**
	 * The meta object id for the '<em>EDouble Array</em>' data type.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see double[]
	 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getEDoubleArray()
	 * @generated
	 */
	int EDOUBLE_ARRAY = 12;


	/**
	 * Returns the meta object for class '{@link eu.zenladex.commands.Referrable <em>Referrable</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Referrable</em>'.
	 * @see eu.zenladex.commands.Referrable
	 * @generated
	 */
	EClass getReferrable();

	/**
	 * Returns the meta object for the attribute '{@link eu.zenladex.commands.Referrable#getId <em>Id</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Id</em>'.
	 * @see eu.zenladex.commands.Referrable#getId()
	 * @see #getReferrable()
	 * @generated
	 */
	EAttribute getReferrable_Id();

	/**
	 * Returns the meta object for class '{@link eu.zenladex.commands.CommandContainer <em>Command Container</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Command Container</em>'.
	 * @see eu.zenladex.commands.CommandContainer
	 * @generated
	 */
	EClass getCommandContainer();

	/**
	 * Returns the meta object for the containment reference list '{@link eu.zenladex.commands.CommandContainer#getCommands <em>Commands</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference list '<em>Commands</em>'.
	 * @see eu.zenladex.commands.CommandContainer#getCommands()
	 * @see #getCommandContainer()
	 * @generated
	 */
	EReference getCommandContainer_Commands();

	/**
	 * Returns the meta object for class '{@link eu.zenladex.commands.Model <em>Model</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Model</em>'.
	 * @see eu.zenladex.commands.Model
	 * @generated
	 */
	EClass getModel();

	/**
	 * Returns the meta object for class '{@link eu.zenladex.commands.NamedElement <em>Named Element</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Named Element</em>'.
	 * @see eu.zenladex.commands.NamedElement
	 * @generated
	 */
	EClass getNamedElement();

	/**
	 * Returns the meta object for the attribute '{@link eu.zenladex.commands.NamedElement#getName <em>Name</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see eu.zenladex.commands.NamedElement#getName()
	 * @see #getNamedElement()
	 * @generated
	 */
	EAttribute getNamedElement_Name();

	/**
	 * Returns the meta object for class '{@link eu.zenladex.commands.CommandWithName <em>Command With Name</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Command With Name</em>'.
	 * @see eu.zenladex.commands.CommandWithName
	 * @generated
	 */
	EClass getCommandWithName();

	/**
	 * Returns the meta object for class '{@link eu.zenladex.commands.Command <em>Command</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Command</em>'.
	 * @see eu.zenladex.commands.Command
	 * @generated
	 */
	EClass getCommand();

	/**
	 * Returns the meta object for class '{@link eu.zenladex.commands.KernelCommand <em>Kernel Command</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Kernel Command</em>'.
	 * @see eu.zenladex.commands.KernelCommand
	 * @generated
	 */
	EClass getKernelCommand();

	/**
	 * Returns the meta object for the attribute '{@link eu.zenladex.commands.KernelCommand#getStatus <em>Status</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Status</em>'.
	 * @see eu.zenladex.commands.KernelCommand#getStatus()
	 * @see #getKernelCommand()
	 * @generated
	 */
	EAttribute getKernelCommand_Status();

	/**
	 * Returns the meta object for class '{@link eu.zenladex.commands.LibraryLink <em>Library Link</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Library Link</em>'.
	 * @see eu.zenladex.commands.LibraryLink
	 * @generated
	 */
	EClass getLibraryLink();

	/**
	 * Returns the meta object for the attribute '{@link eu.zenladex.commands.LibraryLink#getLibname <em>Libname</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Libname</em>'.
	 * @see eu.zenladex.commands.LibraryLink#getLibname()
	 * @see #getLibraryLink()
	 * @generated
	 */
	EAttribute getLibraryLink_Libname();

	/**
	 * Returns the meta object for class '{@link eu.zenladex.commands.AutoDependency <em>Auto Dependency</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Auto Dependency</em>'.
	 * @see eu.zenladex.commands.AutoDependency
	 * @generated
	 */
	EClass getAutoDependency();

	/**
	 * Returns the meta object for class '{@link eu.zenladex.commands.Usable <em>Usable</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Usable</em>'.
	 * @see eu.zenladex.commands.Usable
	 * @generated
	 */
	EClass getUsable();

	/**
	 * Returns the meta object for enum '{@link eu.zenladex.commands.KernelStatus <em>Kernel Status</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for enum '<em>Kernel Status</em>'.
	 * @see eu.zenladex.commands.KernelStatus
	 * @generated
	 */
	EEnum getKernelStatus();

	/**
	 * Returns the meta object for data type '<em>EInt Array</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for data type '<em>EInt Array</em>'.
	 * @model instanceClass="int[]"
	 * @generated
	 */
	EDataType getEIntArray();

	/**
	 * Returns the meta object for data type '<em>EDouble Array</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for data type '<em>EDouble Array</em>'.
	 * @model instanceClass="double[]"
	 * @generated
	 */
	EDataType getEDoubleArray();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	CommandsFactory getCommandsFactory();

	/**
	 * <!-- begin-user-doc -->
	 * Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class,</li>
	 *   <li>each feature of each class,</li>
	 *   <li>each enum,</li>
	 *   <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * @generated
	 */
	interface Literals {
		/**
		 * The meta object literal for the '{@link eu.zenladex.commands.Referrable <em>Referrable</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see eu.zenladex.commands.Referrable
		 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getReferrable()
		 * @generated
		 */
		EClass REFERRABLE = eINSTANCE.getReferrable();

		/**
		 * The meta object literal for the '<em><b>Id</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute REFERRABLE__ID = eINSTANCE.getReferrable_Id();

		/**
		 * The meta object literal for the '{@link eu.zenladex.commands.CommandContainer <em>Command Container</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see eu.zenladex.commands.CommandContainer
		 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getCommandContainer()
		 * @generated
		 */
		EClass COMMAND_CONTAINER = eINSTANCE.getCommandContainer();

		/**
		 * The meta object literal for the '<em><b>Commands</b></em>' containment reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference COMMAND_CONTAINER__COMMANDS = eINSTANCE.getCommandContainer_Commands();

		/**
		 * The meta object literal for the '{@link eu.zenladex.commands.Model <em>Model</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see eu.zenladex.commands.Model
		 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getModel()
		 * @generated
		 */
		EClass MODEL = eINSTANCE.getModel();

		/**
		 * The meta object literal for the '{@link eu.zenladex.commands.Command <em>Command</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see eu.zenladex.commands.Command
		 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getCommand()
		 * @generated
		 */
		EClass COMMAND = eINSTANCE.getCommand();

		/**
		 * The meta object literal for the '{@link eu.zenladex.commands.NamedElement <em>Named Element</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see eu.zenladex.commands.NamedElement
		 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getNamedElement()
		 * @generated
		 */
		EClass NAMED_ELEMENT = eINSTANCE.getNamedElement();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute NAMED_ELEMENT__NAME = eINSTANCE.getNamedElement_Name();

		/**
		 * The meta object literal for the '{@link eu.zenladex.commands.CommandWithName <em>Command With Name</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see eu.zenladex.commands.CommandWithName
		 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getCommandWithName()
		 * @generated
		 */
		EClass COMMAND_WITH_NAME = eINSTANCE.getCommandWithName();

		/**
		 * The meta object literal for the '{@link eu.zenladex.commands.KernelCommand <em>Kernel Command</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see eu.zenladex.commands.KernelCommand
		 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getKernelCommand()
		 * @generated
		 */
		EClass KERNEL_COMMAND = eINSTANCE.getKernelCommand();

		/**
		 * The meta object literal for the '<em><b>Status</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute KERNEL_COMMAND__STATUS = eINSTANCE.getKernelCommand_Status();

		/**
		 * The meta object literal for the '{@link eu.zenladex.commands.LibraryLink <em>Library Link</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see eu.zenladex.commands.LibraryLink
		 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getLibraryLink()
		 * @generated
		 */
		EClass LIBRARY_LINK = eINSTANCE.getLibraryLink();

		/**
		 * The meta object literal for the '<em><b>Libname</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute LIBRARY_LINK__LIBNAME = eINSTANCE.getLibraryLink_Libname();

		/**
		 * The meta object literal for the '{@link eu.zenladex.commands.AutoDependency <em>Auto Dependency</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see eu.zenladex.commands.AutoDependency
		 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getAutoDependency()
		 * @generated
		 */
		EClass AUTO_DEPENDENCY = eINSTANCE.getAutoDependency();

		/**
		 * The meta object literal for the '{@link eu.zenladex.commands.Usable <em>Usable</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see eu.zenladex.commands.Usable
		 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getUsable()
		 * @generated
		 */
		EClass USABLE = eINSTANCE.getUsable();

		/**
		 * The meta object literal for the '{@link eu.zenladex.commands.KernelStatus <em>Kernel Status</em>}' enum.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see eu.zenladex.commands.KernelStatus
		 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getKernelStatus()
		 * @generated
		 */
		EEnum KERNEL_STATUS = eINSTANCE.getKernelStatus();

		/**
		 * The meta object literal for the '<em>EInt Array</em>' data type.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see int[]
		 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getEIntArray()
		 * @generated
		 */
		EDataType EINT_ARRAY = eINSTANCE.getEIntArray();

		/**
		 * The meta object literal for the '<em>EDouble Array</em>' data type.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see double[]
		 * @see eu.zenladex.commands.impl.CommandsPackageImpl#getEDoubleArray()
		 * @generated
		 */
		EDataType EDOUBLE_ARRAY = eINSTANCE.getEDoubleArray();

	}

} //CommandsPackage
