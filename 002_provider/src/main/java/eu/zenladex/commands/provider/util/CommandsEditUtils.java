package eu.zenladex.commands.provider.util;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.KernelCommand;
import eu.zenladex.commands.KernelStatus;
import eu.zenladex.commands.NamedElement;
import eu.zenladex.commands.util.CommandsUtils;

import org.eclipse.core.databinding.observable.Observables;
import org.eclipse.core.databinding.observable.value.ComputedValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.databinding.edit.EMFEditObservables;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EObjectValidator;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Validation and editing helpers for the commands model.
 */
public final class CommandsEditUtils {
	/** Source and code of the diagnostic of {@link NamedElement#hasValidName} (CommandWithNameImpl). */
	private static final String NAME_SOURCE = "eu.zenladex.commands";
	private static final int NAME_CODE = 2;

	private CommandsEditUtils() {
	}

	/** Validates the object and its contents with the registered validators. */
	public static Diagnostic validate(final EObject eObject) {
		return Diagnostician.INSTANCE.validate(eObject);
	}

	/**
	 * Whether the diagnostic reports no ID problem: no invalid or repeated name, no ID used twice in a resource.
	 */
	public static boolean checkValidID(final Diagnostic diagnostic) {
		if ((NAME_SOURCE.equals(diagnostic.getSource()) && diagnostic.getCode() == NAME_CODE)
				|| (EObjectValidator.DIAGNOSTIC_SOURCE.equals(diagnostic.getSource()) && diagnostic.getCode() == EObjectValidator.EOBJECT__UNIQUE_ID)) {
			return false;
		}
		for (final Diagnostic child : diagnostic.getChildren()) {
			if (!checkValidID(child)) {
				return false;
			}
		}
		return true;
	}

	/** Whether the element's name is valid and its ID unique (among its siblings and in its resource). */
	public static boolean checkValidID(final NamedElement element) {
		final BasicDiagnostic diagnostic = new BasicDiagnostic();
		element.hasValidName(diagnostic, null);
		EObjectValidator.INSTANCE.validate_UniqueID(element, diagnostic, null);
		return checkValidID(diagnostic);
	}

	/**
	 * Whether the elements of the outer command may be changed, following its status
	 * ({@link KernelStatus#isModifiable(Object)}); always true without an outer command.
	 */
	public static IObservableValue observeModifiable(final Command outer, final TransactionalEditingDomain editingDomain) {
		if (outer instanceof KernelCommand) {
			final IObservableValue status = EMFEditObservables.observeValue(editingDomain, outer, CommandsPackage.Literals.KERNEL_COMMAND__STATUS);
			return new ComputedValue<Boolean>(Boolean.class) {
				@Override
				protected Boolean calculate() {
					return KernelStatus.isModifiable((KernelStatus) status.getValue());
				}
			};
		}
		return Observables.constantObservableValue(Boolean.TRUE, Boolean.class);
	}

	/**
	 * Names a new named element after its type, with a number appended while that name is an ID in the
	 * resource (if given); returns the element.
	 */
	public static EObject generateFirstName(final EObject element, final Resource resource) {
		if (element instanceof NamedElement) {
			final String base = element.eClass().getName();
			String name = base;
			for (int i = 1; resource != null && CommandsUtils.getElementByID(resource, name) != null; i++) {
				name = base + i;
			}
			((NamedElement) element).setName(name);
		}
		return element;
	}
}
