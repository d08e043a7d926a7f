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

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;
import org.eclipse.jdt.annotation.Nullable;

/**
 * <!-- begin-user-doc --> The <b>Switch</b> for the model's inheritance
 * hierarchy. It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object and proceeding up the
 * inheritance hierarchy until a non-null result is returned, which is the
 * result of the switch. <!-- end-user-doc -->
 * @see eu.zenladex.commands.CommandsPackage
 * @generated
 */
public class CommandsSwitch<@Nullable T> extends Switch<T> {
	/**
	 * The cached model package <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected static CommandsPackage modelPackage;

	/**
	 * Creates an instance of the switch. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	public CommandsSwitch() {
		if (modelPackage == null) {
			modelPackage = CommandsPackage.eINSTANCE;
		}
	}

	/**
	 * Checks whether this is a switch for the given package. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * @param ePackage the package in question.
	 * @return whether this is a switch for the given package.
	 * @generated
	 */
	@Override
	protected boolean isSwitchFor(EPackage ePackage) {
		if (ePackage == modelPackage) {
			return true;
		}
		return false;
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a
	 * non null result; it yields that result. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	@Override
	protected T doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
		case CommandsPackage.REFERRABLE: {
			Referrable referrable = (Referrable) theEObject;
			T result = caseReferrable(referrable);
			if (result == null) {
				result = defaultCase(theEObject);
			}
			return result;
		}
		case CommandsPackage.COMMAND: {
			Command command = (Command) theEObject;
			T result = caseCommand(command);
			if (result == null) {
				result = caseReferrable(command);
			}
			if (result == null) {
				result = defaultCase(theEObject);
			}
			return result;
		}
		case CommandsPackage.COMMAND_CONTAINER: {
			CommandContainer commandContainer = (CommandContainer) theEObject;
			T result = caseCommandContainer(commandContainer);
			if (result == null) {
				result = defaultCase(theEObject);
			}
			return result;
		}
		case CommandsPackage.MODEL: {
			Model model = (Model) theEObject;
			T result = caseModel(model);
			if (result == null) {
				result = caseCommandContainer(model);
			}
			if (result == null) {
				result = defaultCase(theEObject);
			}
			return result;
		}
		case CommandsPackage.NAMED_ELEMENT: {
			NamedElement namedElement = (NamedElement) theEObject;
			T result = caseNamedElement(namedElement);
			if (result == null) {
				result = defaultCase(theEObject);
			}
			return result;
		}
		case CommandsPackage.COMMAND_WITH_NAME: {
			CommandWithName commandWithName = (CommandWithName) theEObject;
			T result = caseCommandWithName(commandWithName);
			if (result == null) {
				result = caseCommand(commandWithName);
			}
			if (result == null) {
				result = caseNamedElement(commandWithName);
			}
			if (result == null) {
				result = caseReferrable(commandWithName);
			}
			if (result == null) {
				result = defaultCase(theEObject);
			}
			return result;
		}
		case CommandsPackage.KERNEL_COMMAND: {
			KernelCommand kernelCommand = (KernelCommand) theEObject;
			T result = caseKernelCommand(kernelCommand);
			if (result == null) {
				result = caseCommand(kernelCommand);
			}
			if (result == null) {
				result = caseReferrable(kernelCommand);
			}
			if (result == null) {
				result = defaultCase(theEObject);
			}
			return result;
		}
		case CommandsPackage.LIBRARY_LINK: {
			LibraryLink libraryLink = (LibraryLink) theEObject;
			T result = caseLibraryLink(libraryLink);
			if (result == null) {
				result = caseKernelCommand(libraryLink);
			}
			if (result == null) {
				result = caseAutoDependency(libraryLink);
			}
			if (result == null) {
				result = caseCommand(libraryLink);
			}
			if (result == null) {
				result = caseReferrable(libraryLink);
			}
			if (result == null) {
				result = defaultCase(theEObject);
			}
			return result;
		}
		case CommandsPackage.AUTO_DEPENDENCY: {
			AutoDependency autoDependency = (AutoDependency) theEObject;
			T result = caseAutoDependency(autoDependency);
			if (result == null) {
				result = caseReferrable(autoDependency);
			}
			if (result == null) {
				result = defaultCase(theEObject);
			}
			return result;
		}
		default:
			return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of
	 * '<em>Referrable</em>'. <!-- begin-user-doc --> This implementation returns
	 * null; returning a non-null result will terminate the switch. <!--
	 * end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of
	 *         '<em>Referrable</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseReferrable(Referrable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '
	 * <em>Command</em>'. <!-- begin-user-doc --> This implementation returns null;
	 * returning a non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of
	 *         '<em>Command</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseCommand(Command object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Command
	 * Container</em>'. <!-- begin-user-doc --> This implementation returns null;
	 * returning a non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Command Container</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseCommandContainer(CommandContainer object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '
	 * <em>Model</em>'. <!-- begin-user-doc --> This implementation returns null;
	 * returning a non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Model</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseModel(Model object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '
	 * <em>Named Element</em>'. <!-- begin-user-doc --> This implementation returns
	 * null; returning a non-null result will terminate the switch. <!--
	 * end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Named Element</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseNamedElement(NamedElement object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '
	 * <em>Command With Name</em>'. <!-- begin-user-doc --> This implementation
	 * returns null; returning a non-null result will terminate the switch. <!--
	 * end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Command With Name</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseCommandWithName(CommandWithName object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '
	 * <em>Kernel Command</em>'. <!-- begin-user-doc --> This implementation returns
	 * null; returning a non-null result will terminate the switch. <!--
	 * end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Kernel Command</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseKernelCommand(KernelCommand object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '
	 * <em>Library Link</em>'. <!-- begin-user-doc --> This implementation returns
	 * null; returning a non-null result will terminate the switch. <!--
	 * end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Library Link</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseLibraryLink(LibraryLink object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '
	 * <em>Auto Dependency</em>'. <!-- begin-user-doc --> This implementation
	 * returns null; returning a non-null result will terminate the switch. <!--
	 * end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Auto Dependency</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseAutoDependency(AutoDependency object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '
	 * <em>EObject</em>'. <!-- begin-user-doc --> This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last
	 * case anyway. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	@Override
	public T defaultCase(EObject object) {
		return null;
	}

} //CommandsSwitch
