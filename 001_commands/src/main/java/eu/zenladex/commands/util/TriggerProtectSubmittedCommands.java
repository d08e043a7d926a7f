package eu.zenladex.commands.util;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.KernelStatus;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.IDisposable;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * This trigger rolls back transactions that try to modify or delete elements of locked commands belonging to the model
 */
public class TriggerProtectSubmittedCommands implements IDisposable {

	private final TransactionalEditingDomain		editingDomain;
	private final ResourceSetListenerImpl	listener;

	/**
	 * @param modelResource
	 *            mandatory
	 * @param editingDomain
	 *            mandatory
	 */
	public TriggerProtectSubmittedCommands(final Resource modelResource, final TransactionalEditingDomain editingDomain) {
		this(modelResource, editingDomain, ImmutableSet.of(), false);
	}

	/**
	 * @param modelResource
	 *            mandatory
	 * @param editingDomain
	 *            mandatory
	 * @param allowRemoval
	 *            removal allowed even for locked elements.
	 */
	public TriggerProtectSubmittedCommands(final Resource modelResource, final TransactionalEditingDomain editingDomain, final boolean allowRemoval) {
		this(modelResource, editingDomain, ImmutableSet.of(), allowRemoval);
	}

	/**
	 * @param modelResource
	 *            mandatory
	 * @param editingDomain
	 *            mandatory
	 * @param ignoreFeatures
	 *            features whose changes are not checked
	 */
	public TriggerProtectSubmittedCommands(final Resource modelResource, final TransactionalEditingDomain editingDomain,
			final Set<EStructuralFeature> ignoreFeatures) {
		this(modelResource, editingDomain, ignoreFeatures, false);
	}

	/**
	 * @param modelResource
	 *            mandatory
	 * @param editingDomain
	 *            mandatory
	 * @param ignoreFeatures
	 *            features whose changes are not checked
	 * @param allowRemoval
	 *            removal allowed even for locked elements.
	 */
	public TriggerProtectSubmittedCommands(final Resource modelResource, final TransactionalEditingDomain editingDomain,
			final Set<EStructuralFeature> ignoreFeatures, final boolean allowRemoval) {
		final Set<EStructuralFeature> featuresToIgnore = Sets.newHashSet();
		// Kernel command status is always ignored, even when the caller passes no features.
		featuresToIgnore.add(CommandsPackage.Literals.KERNEL_COMMAND__STATUS);
		featuresToIgnore.addAll(ignoreFeatures);
		this.listener = new ResourceSetListenerImpl(new ModelChangeFilter(modelResource)) {

			@Override
			public Command transactionAboutToCommit(final ResourceSetChangeEvent event) throws RollbackException {
				for (final Notification n : event.getNotifications()) {
					// An ignored feature skips the whole notification, including the checks on
					// added or removed contents.
					if (featuresToIgnore.contains(n.getFeature())) {
						continue;
					}
					switch (n.getEventType()) {
					case Notification.ADD:
					case Notification.ADD_MANY:
						// Adding to a locked element counts as changing it. For containment, the
						// added objects are also checked as modifications.
						check(n.getNotifier(), false, allowRemoval);
						if ((n.getFeature() instanceof EReference) && ((EReference) n.getFeature()).isContainment()) {
							check(n.getNewValue(), false, allowRemoval);
						}
						break;
					case Notification.REMOVE:
					case Notification.REMOVE_MANY:
						// The notifier is checked as a modification, so allowRemoval covers only
						// the removed contained objects, not their locked container.
						check(n.getNotifier(), false, allowRemoval);
						if ((n.getFeature() instanceof EReference) && ((EReference) n.getFeature()).isContainment()) {
							check(n.getOldValue(), true, allowRemoval);
						}
						break;
					case Notification.SET:
					case Notification.UNSET:
						if (n.getFeature() != CommandsPackage.Literals.KERNEL_COMMAND__STATUS) {
							check(n.getNotifier(), false, allowRemoval);
						}
						break;
					default:
						// MOVE and any other event type count as modifying the notifier.
						check(n.getNotifier(), false, allowRemoval);
						break;
					}
				}
				return null;
			}

		};

		this.editingDomain = editingDomain;

		editingDomain.addResourceSetListener(this.listener);
	}

	@Override
	public void dispose() {
		this.editingDomain.removeResourceSetListener(this.listener);
	}

	/**
	 * This walks iterables, iterators (consuming them) and arrays, because the *_MANY values are
	 * collections. Only EObject leaves are checked. A thrown RollbackException rolls back the
	 * whole committing transaction.
	 */
	private static void check(final Object obj, final boolean isDelete, final boolean allowDelete) throws RollbackException {
		if (obj == null) {
			return;
		}

		if (obj instanceof Iterable<?>) {
			for (final Object inner : (Iterable<?>) obj) {
				check(inner, isDelete, allowDelete);
			}
		}

		if (obj instanceof Iterator<?>) {
			final Iterator<?> it = (Iterator<?>) obj;
			while (it.hasNext()) {
				check(it.next(), isDelete, allowDelete);
			}
		}

		if (obj.getClass().isArray()) {
			final int n = Array.getLength(obj);
			for (int i = 0; i < n; i++) {
				check(Array.get(obj, i), isDelete, allowDelete);
			}
		}

		if (obj instanceof EObject) {
			final eu.zenladex.commands.Command cmd = CommandsUtils.getOuterCommand((EObject) obj);
			if (isDelete) {
				if (!allowDelete && !KernelStatus.isDeletable(cmd)) {
					// The report goes to the error log, and the exception status carries the
					// message for the rolled-back transaction.
					ErrorReport.report("Cannot delete locked element: " + EcoreUtil.getID((EObject) obj) + " (it is in locked command: "
							+ cmd.getId() + ")");
					throw new RollbackException(new Status(IStatus.ERROR, PluginConstants.PLUGIN_ID, "The element is part of the locked command \"" + cmd.getId() + "\""));
				}
			} else {
				if (!KernelStatus.isModifiable(cmd)) {
					ErrorReport.report("Cannot change locked element: " + EcoreUtil.getID((EObject) obj) + " (it is in locked command: " + cmd.getId()
							+ ")");
					throw new RollbackException(new Status(IStatus.ERROR, PluginConstants.PLUGIN_ID, "The element is part of the locked command \"" + cmd.getId() + "\""));
				}
			}
		}
	}

}
