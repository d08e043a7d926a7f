package eu.zenladex.commands.impl;

import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.LibraryLink;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * This is the implementation for commands linking libraries.
 *
 * @see LibraryLink#getLibname()
 */
public class LibraryLinkImpl extends KernelCommandImpl implements LibraryLink {
	/**
	 * The default value of the '{@link #getLibname() <em>Libname</em>}' attribute.
	 */
	protected static final String LIBNAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLibname() <em>Libname</em>}' attribute.
	 */
	protected String libname = LIBNAME_EDEFAULT;
	/**
	 * Basic constructor; this should NOT be invoked directly!
	 */
	protected LibraryLinkImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return CommandsPackage.Literals.LIBRARY_LINK;
	}

	/**
	 * Retrieves the name of the library.
	 * 
	 * @return the name
	 */
	@Override
	public String getLibname() {
		return libname;
	}

	/**
	 * Sets the name of the library.
	 * 
	 * @param newLibname the new name
	 */
	@Override
	public void setLibname(String newLibname) {
		setLibnameGen(newLibname);
		// This keeps the id in step with the name, so the lookup by "_LibraryLink_" + name finds
		// this link. A null name gives the id "_LibraryLink_null".
		setId(ID_PREFIX + newLibname);
	}
	
	/**
	 * Sets only the name and leaves the id unchanged.
	 */
	public void setLibnameGen(String newLibname) {
		final String oldLibname = libname;
		libname = newLibname;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, CommandsPackage.LIBRARY_LINK__LIBNAME, oldLibname, libname));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case CommandsPackage.LIBRARY_LINK__LIBNAME:
				return getLibname();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case CommandsPackage.LIBRARY_LINK__LIBNAME:
				setLibname((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case CommandsPackage.LIBRARY_LINK__LIBNAME:
				// Unsetting goes through setLibname, so the id is rewritten as well.
				setLibname(LIBNAME_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case CommandsPackage.LIBRARY_LINK__LIBNAME:
				// The default is null, so this reduces to libname != null.
				return LIBNAME_EDEFAULT == null ? libname != null : !LIBNAME_EDEFAULT.equals(libname);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (libname: ");
		result.append(libname);
		result.append(')');
		return result.toString();
	}

}
