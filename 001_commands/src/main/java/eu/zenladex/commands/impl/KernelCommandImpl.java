/*
 * Abstract EMF base for kernel commands that holds a status attribute, which defaults to NONE and
 * is never null. Reflective calls on the status feature go to the typed getter and setter, and
 * every other feature ID goes to the superclass. The dependencies of a command are the
 * superclass's list plus the library-link commands found in the same resource for each name that
 * getRequiredLibraries returns. Here that name list and the kernel properties map are both empty,
 * so a subclass overrides them to declare what it needs.
 */
package eu.zenladex.commands.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.KernelCommand;
import eu.zenladex.commands.KernelStatus;
import eu.zenladex.commands.LibraryLink;
import eu.zenladex.commands.Referrable;
import eu.zenladex.commands.util.CommandsUtils;

import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * This is the implementation for the commands sent to the interpreter.
 *
 * @see KernelStatus
 */
public abstract class KernelCommandImpl extends CommandImpl implements KernelCommand {
	
	/**
	 * The default value of the '{@link #getStatus() <em>Status</em>}' attribute.
	 */
	protected static final KernelStatus STATUS_EDEFAULT = KernelStatus.NONE;

	/**
	 * The cached value of the '{@link #getStatus() <em>Status</em>}' attribute.
	 */
	protected KernelStatus status = STATUS_EDEFAULT;
	
	/**
	 * Basic constructor; this should NOT be invoked directly!
	 */
	protected KernelCommandImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return CommandsPackage.Literals.KERNEL_COMMAND;
	}

	@Override
	public KernelStatus getStatus() {
		return status;
	}

	@Override
	public void setStatus(KernelStatus newStatus) {
		final KernelStatus oldStatus = status;
		// A null argument becomes NONE, so status stays non-null and eIsSet can compare by
		// identity.
		status = newStatus == null ? STATUS_EDEFAULT : newStatus;
		// The old value is captured before assignment so listeners get both values; nothing is
		// built when no adapter listens.
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, CommandsPackage.KERNEL_COMMAND__STATUS, oldStatus, status));
	}
	
	@Override
	public EList<String> getRequiredLibraries() {
		// Empty by default, so dependenciesOnRequiredLibraries adds nothing unless a subclass
		// overrides this.
		return ECollections.emptyEList();
	}
	
	@Override
	public Map<String, String> getKernelProperties() {
		return ImmutableMap.of();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case CommandsPackage.KERNEL_COMMAND__STATUS:
				return getStatus();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case CommandsPackage.KERNEL_COMMAND__STATUS:
				setStatus((KernelStatus) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case CommandsPackage.KERNEL_COMMAND__STATUS:
				// Unsetting is the same as setting NONE, so a listener sees a plain SET
				// notification.
				setStatus(STATUS_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case CommandsPackage.KERNEL_COMMAND__STATUS:
				// Setting NONE explicitly also reports the feature as unset, since only the value
				// is compared.
				return status != STATUS_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy gets no status suffix, only the superclass text.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (status: ");
		result.append(status);
		result.append(')');
		return result.toString();
	}
	
	@Override
	public EList<Referrable> dependsOn() {
		EList<Referrable> deps = super.dependsOn();
		
		// Library links are appended after whatever the superclass reports, so inherited
		// dependencies come first.
		deps.addAll(dependenciesOnRequiredLibraries());
		
		return deps;
	}
	
	/**
	 * Retrieves dependencies on all required libraries.
	 * 
	 * @return an immutable set of commands; may be empty
	 */
	protected ImmutableSet<Command> dependenciesOnRequiredLibraries() {
		ImmutableSet.Builder<Command> ret = ImmutableSet.builder();
		
		for (final String libName : getRequiredLibraries()) {
			// The lookup is limited to this command's own resource; for a required library "m" the
			// ID searched is LibraryLink.ID_PREFIX + "m".
			final Command lib = (Command)CommandsUtils.getElementByID(eResource(), LibraryLink.ID_PREFIX + libName);
			// A library with no matching element in the resource is skipped silently rather than
			// reported.
			if (lib != null) ret.add(lib);
		}
		
		// The set builder keeps one entry when the same library name is listed twice.
		return ret.build();
	}

}
