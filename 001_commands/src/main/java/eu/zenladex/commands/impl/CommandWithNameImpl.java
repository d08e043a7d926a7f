/*
 * Stores the name of a named command and keeps the id passed to setId equal to it, sending an EMF
 * SET notification on each change. The reflective eGet, eSet, eUnset and eIsSet handle the name
 * feature here and pass any other feature to CommandImpl. The two feature-ID mappings let a
 * request for NamedElement's name feature reach this class's name feature. hasValidName checks the
 * name's form and its uniqueness among siblings, and adds an error diagnostic when either check
 * fails.
 */
package eu.zenladex.commands.impl;

import java.util.Map;
import java.util.Objects;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import eu.zenladex.commands.CommandWithName;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.NamedElement;
import eu.zenladex.commands.util.PluginConstants;
import eu.zenladex.utils.JavaUtils;

/**
 * An implementation of the model object '<em><b>Command With Name</b></em>': its raw id is its name.
 */
public abstract class CommandWithNameImpl extends CommandImpl implements CommandWithName {
	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	protected CommandWithNameImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return CommandsPackage.Literals.COMMAND_WITH_NAME;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		// The old value is taken before the assignment so the notification can carry both the old
		// and the new name.
		String oldName = name;
		name = newName;
		// The raw id follows the name, so references written by name are read back by id.
		setId(newName);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, CommandsPackage.COMMAND_WITH_NAME__NAME, oldName, name));
	}

	/**
	 * A valid name is a Java identifier that no sibling in the same container uses.
	 */
	@Override
	public boolean hasValidName(DiagnosticChain diagnostics, Map<?, ?> context) {
		String problem = null;
		// A null name fails here first, so its message reads "null". For example, "2ab" fails
		// because a digit cannot start an identifier, while "ab2" passes.
		if (name == null || !JavaUtils.nameValidator.matcher(name).matches())
			problem = "Name \"" + name + "\" is not a valid identifier";
		else if (eContainer() != null)
			for (EObject sibling : eContainer().eContents())
				if (sibling != this && sibling instanceof NamedElement && Objects.equals(name, ((NamedElement) sibling).getName()))
					problem = "Name \"" + name + "\" is used more than once";
		// The sibling loop does not stop at a match, so a later duplicate only writes the same
		// message again. Two siblings that share a name each fail when they are validated.
		if (problem == null)
			return true;
		// With null diagnostics only the boolean is returned. Otherwise an ERROR with code 2 is
		// added, naming this object.
		if (diagnostics != null)
			diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR, PluginConstants.PLUGIN_ID, 2, problem, new Object[] { this }));
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		if (featureID == CommandsPackage.COMMAND_WITH_NAME__NAME)
			return getName();
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		if (featureID == CommandsPackage.COMMAND_WITH_NAME__NAME)
			setName((String) newValue);
		else
			super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		if (featureID == CommandsPackage.COMMAND_WITH_NAME__NAME)
			setName(NAME_EDEFAULT);
		else
			super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// This compares with null because NAME_EDEFAULT is null, so an empty-string name counts as
		// set.
		if (featureID == CommandsPackage.COMMAND_WITH_NAME__NAME)
			return name != null;
		return super.eIsSet(featureID);
	}

	@Override
	public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
		// Any feature other than the name has no counterpart in NamedElement, and -1 marks that.
		if (baseClass == NamedElement.class)
			return derivedFeatureID == CommandsPackage.COMMAND_WITH_NAME__NAME ? CommandsPackage.NAMED_ELEMENT__NAME : -1;
		return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		if (baseClass == NamedElement.class)
			return baseFeatureID == CommandsPackage.NAMED_ELEMENT__NAME ? CommandsPackage.COMMAND_WITH_NAME__NAME : -1;
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		// A proxy prints only the inherited text, without the name.
		if (eIsProxy())
			return super.toString();
		return super.toString() + " (name: " + name + ')';
	}
}
