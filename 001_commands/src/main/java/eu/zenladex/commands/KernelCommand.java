package eu.zenladex.commands;

import java.util.Map;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc -->
 * 'KernelCommand' is a {@link Command}-like object that is scheduled
 * for execution in a running Notebook's Kernel. It provides
 * communication with an external plugin through jobs and message
 * exchanges.
 * <!-- end-user-doc -->
 *
 * @see eu.zenladex.commands.CommandsPackage#getKernelCommand()
 * @model
 * @generated
 */
public interface KernelCommand extends Command {

	/**
	 * Returns the value of the '<em><b>Status</b></em>' attribute.
	 * The literals are from the enumeration {@link eu.zenladex.commands.KernelStatus}.
	 * <!-- begin-user-doc -->
	 * Status is used to mark the job life cycle and to provide
	 * different editing functionalities.
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Status</em>' attribute.
	 * @see eu.zenladex.commands.KernelStatus
	 * @see #setStatus(KernelStatus)
	 * @see eu.zenladex.commands.CommandsPackage#getKernelCommand_Status()
	 * @generated
	 */
	KernelStatus getStatus();

	/**
	 * Sets the value of the '{@link eu.zenladex.commands.KernelCommand#getStatus <em>Status</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Status</em>' attribute.
	 * @see eu.zenladex.commands.KernelStatus
	 * @see #getStatus()
	 * @generated
	 */
	void setStatus(KernelStatus value);

	/**
	 * Returns the value of the '<em><b>Required Libraries</b></em>' attribute list.
	 * The list contents are of type {@link java.lang.String}.
	 * <!-- begin-user-doc -->
	 * This list is used to record all the different library
	 * names that are required for executing the command. For
	 * instance 'nxRD', 'nxStd' plugins.
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Required Libraries</em>' attribute list.
	 * @model
	 * @generated
	 */
	EList<String> getRequiredLibraries();

	/**
	 * Returns the value of the '<em><b>Kernel Properties</b></em>' attribute.
	 * The key is of type {@link java.lang.String},
	 * and the value is of type {@link java.lang.String},
	 * <!-- begin-user-doc -->
	 * Dictionary for properties associated with the command. Those
	 * keys are consummed by the kernel during the execution phase.
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Kernel Properties</em>' attribute.
	 * @generated
	 */
	Map<String, String> getKernelProperties();

} // KernelCommand
