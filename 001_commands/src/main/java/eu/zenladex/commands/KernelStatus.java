package eu.zenladex.commands;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc -->
 * A representation of the literals of the enumeration '<em><b>Kernel Status</b></em>',
 * and utility arrays and maps for their sets of instances.
 * <!-- end-user-doc -->
 * @see eu.zenladex.commands.CommandsPackage#getKernelStatus()
 * @model
 * @generated
 */
public enum KernelStatus implements Enumerator {
	/**
	 * The '<em><b>NONE</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #NONE_VALUE
	 * @generated
	 * @ordered
	 */
	NONE(-2, "NONE", "NONE"),

	/**
	 * The '<em><b>ERROR</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #ERROR_VALUE
	 * @generated
	 * @ordered
	 */
	ERROR(-1, "ERROR", "ERROR"),

	/**
	 * The '<em><b>DESIGN</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #DESIGN_VALUE
	 * @generated
	 * @ordered
	 */
	DESIGN(0, "DESIGN", "DESIGN"),

	/**
	 * The '<em><b>SUBMITTED</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #SUBMITTED_VALUE
	 * @generated
	 * @ordered
	 */
	SUBMITTED(1, "SUBMITTED", "SUBMITTED"),

	/**
	 * The '<em><b>AVAILABLE</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #AVAILABLE_VALUE
	 * @generated
	 * @ordered
	 */
	AVAILABLE(2, "AVAILABLE", "AVAILABLE"),

	/**
	 * The '<em><b>QUEUED</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #QUEUED_VALUE
	 * @generated
	 * @ordered
	 */
	QUEUED(3, "QUEUED", "QUEUED"),

	/**
	 * The '<em><b>RUNNING</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #RUNNING_VALUE
	 * @generated
	 * @ordered
	 */
	RUNNING(4, "RUNNING", "RUNNING"),

	/**
	 * The '<em><b>PAUSED</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #PAUSED_VALUE
	 * @generated
	 * @ordered
	 */
	PAUSED(5, "PAUSED", "PAUSED"),

	/**
	 * The '<em><b>STOPPING</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #STOPPING_VALUE
	 * @generated
	 * @ordered
	 */
	STOPPING(6, "STOPPING", "STOPPING"),

	/**
	 * The '<em><b>DONE</b></em>' literal object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #DONE_VALUE
	 * @generated
	 * @ordered
	 */
	DONE(7, "DONE", "DONE");

	/**
	 * The '<em><b>NONE</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #NONE
	 * @generated
	 * @ordered
	 */
	public static final int NONE_VALUE = -2;

	/**
	 * The '<em><b>ERROR</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #ERROR
	 * @generated
	 * @ordered
	 */
	public static final int ERROR_VALUE = -1;

	/**
	 * The '<em><b>DESIGN</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #DESIGN
	 * @generated
	 * @ordered
	 */
	public static final int DESIGN_VALUE = 0;

	/**
	 * The '<em><b>SUBMITTED</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #SUBMITTED
	 * @generated
	 * @ordered
	 */
	public static final int SUBMITTED_VALUE = 1;

	/**
	 * The '<em><b>AVAILABLE</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #AVAILABLE
	 * @generated
	 * @ordered
	 */
	public static final int AVAILABLE_VALUE = 2;

	/**
	 * The '<em><b>QUEUED</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #QUEUED
	 * @generated
	 * @ordered
	 */
	public static final int QUEUED_VALUE = 3;

	/**
	 * The '<em><b>RUNNING</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #RUNNING
	 * @generated
	 * @ordered
	 */
	public static final int RUNNING_VALUE = 4;

	/**
	 * The '<em><b>PAUSED</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #PAUSED
	 * @generated
	 * @ordered
	 */
	public static final int PAUSED_VALUE = 5;

	/**
	 * The '<em><b>STOPPING</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #STOPPING
	 * @generated
	 * @ordered
	 */
	public static final int STOPPING_VALUE = 6;

	/**
	 * The '<em><b>DONE</b></em>' literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #DONE
	 * @generated
	 * @ordered
	 */
	public static final int DONE_VALUE = 7;

	/**
	 * An array of all the '<em><b>Kernel Status</b></em>' enumerators.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private static final KernelStatus[] VALUES_ARRAY =
		new KernelStatus[] {
			NONE,
			ERROR,
			DESIGN,
			SUBMITTED,
			AVAILABLE,
			QUEUED,
			RUNNING,
			PAUSED,
			STOPPING,
			DONE,
		};

	/**
	 * A public read-only list of all the '<em><b>Kernel Status</b></em>' enumerators.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static final List<KernelStatus> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Kernel Status</b></em>' literal with the specified literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param literal the literal.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static KernelStatus get(String literal) {
		for (KernelStatus result : VALUES_ARRAY) {
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Kernel Status</b></em>' literal with the specified name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param name the name.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static KernelStatus getByName(String name) {
		for (KernelStatus result : VALUES_ARRAY) {
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Kernel Status</b></em>' literal with the specified integer value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the integer value.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static KernelStatus get(int value) {
		switch (value) {
			case NONE_VALUE: return NONE;
			case ERROR_VALUE: return ERROR;
			case DESIGN_VALUE: return DESIGN;
			case SUBMITTED_VALUE: return SUBMITTED;
			case AVAILABLE_VALUE: return AVAILABLE;
			case QUEUED_VALUE: return QUEUED;
			case RUNNING_VALUE: return RUNNING;
			case PAUSED_VALUE: return PAUSED;
			case STOPPING_VALUE: return STOPPING;
			case DONE_VALUE: return DONE;
		}
		return null;
	}

	/**
	 * The int value of this literal.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	private final int value;

	/**
	 * The name of this literal.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	private final String name;

	/**
	 * The string literal of this literal.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	private final String literal;

	// Defines an optional status message, that should be
	// used to clarify different error states (for instance
	// with ERROR status).
	private String message;

	/**
	 * Only this class can construct instances.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private KernelStatus(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	/**
	 * Returns the literal value of the enumerator, which is its int.
	 * @return the int.
	 */
	public int getValue() {
	  return value;
	}

	/**
	 * Returns the name of the enumerator.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the name.
	 * @generated
	 */
	public String getName() {
	  return name;
	}

	/**
	 * Returns the literal of the enumerator, which is its string representation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the literal.
	 * @generated
	 */
	public String getLiteral() {
	  return literal;
	}

	/**
	 * Returns the 'message' of the enumerator. It can be null if no
	 * message has been defined.
	 * @return the message.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets the 'message' attribute.
	 * @param message an optional message to clarify status states.
	 */
	public void setMessage( final String message ) {
		this.message = message;
	}

	/**
	 * Returns the literal value of the enumerator, which is its string representation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() {
		return literal;
	}

	/**
	 * A static utility to decide if the object should be usable
	 * in edition mode. Notebook's top level view elements and
	 * GUI controls should be disabled when the job is being
	 * processed in a Kernel.
	 * @implSpec three states mean "object can be modified": DESIGN,
	 *    NONE and ERROR (or no status) ; other states return false.
	 * @param obj an instance of {@link KernelCommand} to check ; note
	 *    that any kind of object is acceptable.
	 * @return true if 'status' property equals 'DESIGN' or NONE
	 *    or ERROR ; true for other kinds of object.
	 */
	public static boolean isModifiable( final Object obj ) {
		return ( ( obj instanceof KernelCommand ) ?
				isModifiable( ( (KernelCommand) obj ).getStatus() ) : true );
	}

	/**
	 * A static utility to decide if the object should be deleted in
	 * edition mode. Notebook's top level view elements and
	 * GUI controls should be disabled when the job is being
	 * processed in a Kernel.
	 * @implSpec any state except DESIGN and NONE returns false.
	 *    any other object than {@link KernelCommand} returns true.
	 * @param obj an instance of {@link KernelCommand} to check ; note
	 *    that any kind of object is acceptable.
	 * @return true if 'status' property equals 'DESIGN' or NONE ; true for
	 * 	  other kinds of object.
	 */
	public static boolean isDeletable( final Object obj ) {
		return ( ( obj instanceof KernelCommand ) ?
				isDeletable( ( (KernelCommand) obj ).getStatus() ) : true );
	}

	/**
	 * A static utility to decide if some object is in a final
	 * state, working appropriately (DONE) or through a failure
	 * (ERROR).
	 * @implSpec any state except ERROR and DONE returns false.
	 * @param cmdStatus a {@link KernelStatus} enum literal.
	 * @return true if 'cmdStatus' property equals 'ERROR' or 'DONE'.
	 */
	public static boolean isProcedureCompleted( final KernelStatus cmdStatus ) {
		return ( ( cmdStatus == KernelStatus.ERROR )
				|| ( cmdStatus == KernelStatus.DONE ) );
	}

	/**
	 * A static utility to decide if some command is modifiable.
	 * As some fields can not be modified when the procedure has been
	 * launched, the properties sheet and other views should use this
	 * method to determine if edition is fully possible (top level
	 * "read-only" factor).
	 * @implSpec three states mean "object can be modified": DESIGN,
	 *    NONE and ERROR (or no status) ; other states return false.
	 * @param cmdStatus a {@link KernelStatus} enum literal.
	 * @return true if 'cmdStatus' property equals 'DESIGN' or NONE
	 *    or ERROR ; false otherwise.
	 */
	public static boolean isModifiable( final KernelStatus cmdStatus ) {
		return ( ( cmdStatus == null ) || ( cmdStatus == KernelStatus.NONE ) ||
				( cmdStatus == KernelStatus.DESIGN ) || ( cmdStatus == KernelStatus.ERROR ) );
	}

	/**
	 * A static utility to decide if some command element is deletable
	 * (and should appear in Notebook's model explorer under such
	 * condition).
	 * @implSpec any state except DESIGN and NONE (or no status) returns false.
	 * @param cmdStatus a {@link KernelStatus} enum literal.
	 * @return true if 'cmdStatus' property equals 'DESIGN' or NONE ;
	 *    false otherwise.
	 */
	public static boolean isDeletable( final KernelStatus cmdStatus ) {
		return ( ( cmdStatus == null ) || ( cmdStatus == KernelStatus.NONE )
				|| ( cmdStatus == KernelStatus.DESIGN ) );
	}

	/**
	 * A static utility to set the status of any kernel command held
	 * within a command container, whatever the depth of the tree may be.
	 * @param cc a {@link CommandContainer} object.
	 * @param status a {@link KernelStatus} enum literal.
	 */
	public static void setStatus( final CommandContainer cc, final KernelStatus status ) {
		for( final Command cmd : cc.getCommands() ) {
			if ( cmd instanceof KernelCommand ) {
				( (KernelCommand) cmd ).setStatus( status );
			}
			if ( cmd instanceof CommandContainer ) {
				setStatus( (CommandContainer) cmd, status );
			}
		}
	}

}
