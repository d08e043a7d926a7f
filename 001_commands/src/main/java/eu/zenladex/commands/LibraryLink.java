package eu.zenladex.commands;

/**
 * <!-- begin-user-doc -->
 * 'LibraryLink' is a special element that is used to provide links
 * between a Notebook and a library used in the scripts.
 * <!-- end-user-doc -->
 *
 * @see eu.zenladex.commands.CommandsPackage#getLibraryLink()
 * @model
 * @generated
 */
public interface LibraryLink extends KernelCommand, AutoDependency {
	
	
	/**
	 * The special prefix that the {@link LibraryLink} object
	 * uses for its 'id' attribute.
	 */
	public static final String ID_PREFIX = "_LibraryLink_";
	
	/**
	 * Default constant name for referencing standard library.
	 */
	public static final String NX_STD_LIB = "nxStdLib";

	/**
	 * Returns the value of the '<em><b>Libname</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * Set a name for the library that is being linked.
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Libname</em>' attribute.
	 * @see #setLibname(String)
	 * @see eu.zenladex.commands.CommandsPackage#getLibraryLink_Libname()
	 * @model
	 * @generated
	 */
	String getLibname();

	/**
	 * Sets the value of the '{@link eu.zenladex.commands.LibraryLink#getLibname <em>Libname</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Libname</em>' attribute.
	 * @see #getLibname()
	 * @generated
	 */
	void setLibname(String value);
} // LibraryLink
