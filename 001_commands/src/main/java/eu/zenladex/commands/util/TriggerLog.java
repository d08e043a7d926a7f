package eu.zenladex.commands.util;

import com.google.common.base.Preconditions;

import eu.zenladex.commands.Model;
import eu.zenladex.commands.NamedElement;
import eu.zenladex.commands.Referrable;
import eu.zenladex.utils.Debug;
import eu.zenladex.utils.ErrorReport;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.Transaction;

/**
 * This is a listener that listens for model changes and reports them in the debug console.
 */
public final class TriggerLog extends ResourceSetListenerImpl {

	/**
	 * An empty result falls back to the default naming in getObjectName.
	 */
	private final Function<Object, Optional<String>>	customNameFunction;

	public TriggerLog() {
		this(o -> Optional.empty());
	}

	/**
	 * @param customNameFunction
	 *            if specified, for some notifier the returned function should return its names
	 *            to be used instead of default functionalities
	 */
	public TriggerLog(final Function<Object, Optional<String>> customNameFunction) {
		this.customNameFunction = Preconditions.checkNotNull(customNameFunction);

		// Creating this listener without debug only reports a warning with a stack trace. The
		// listener then logs nothing, because transactionAboutToCommit returns early.
		if (!Debug.isEnabled()) {
			ErrorReport.reportWithStack("This trigger should not be used in production.");
		}
	}

	/**
	 * This listener only logs and always returns null, so it never adds a triggered command.
	 */
	@Override
	public Command transactionAboutToCommit(final ResourceSetChangeEvent event) throws RollbackException {
		if (!Debug.isEnabled()) {
			return null;
		}

		final StringBuilder sb = new StringBuilder();
		sb.append("Transaction (").append(getTransactionID(event.getTransaction())).append(") about to commit:\n");
		for (final Notification n : event.getNotifications()) {
			sb.append(" * ").append(getType(n));
			sb.append(" ").append(getObjectName(n.getNotifier())).append(".").append(getFeatureName(n.getFeature()));
			// The index is printed only for list changes.
			if (n.getPosition() != Notification.NO_INDEX) {
				sb.append("[").append(n.getPosition()).append("]");
			}
			sb.append(" ").append(getObjectName(n.getOldValue())).append(" --> ").append(getObjectName(n.getNewValue()));
			sb.append("\n");
		}
		Debug.log(sb.toString());

		return null;
	}

	/**
	 * Returns an identifying string for a transaction, prefixed by the ones of its parents
	 * 
	 * @param tx
	 *            the transaction
	 * @return the identifying string, empty if <code>tx</code> is <code>null</code>
	 */
	public static String getTransactionID(final Transaction tx) {
		// Parent IDs come first, joined by ':', e.g. "1A2B:3C4D" for a child of "1A2B". Identity
		// hash codes are not guaranteed unique, so IDs can collide.
		if (tx == null) {
			return "";
		}
		final String tid = Integer.toHexString(System.identityHashCode(tx)).toUpperCase();
		if (tx.getParent() != null) {
			return getTransactionID(tx.getParent()) + ":" + tid;
		}
		return tid;
	}

	private String getObjectName(final Object o) {
		// The custom function is asked first for every object, including collection members and
		// containers reached by recursion.
		return this.customNameFunction.apply(o).orElseGet(() -> {
			if (o == null) {
				return "null";
			}
			if (o instanceof Model) {
				return "model";
			} else if (o instanceof Referrable) {
				return CommandsUtils.commandToString((EObject) o);
			} else if (o instanceof Collection) {
				return ((Collection<?>) o).stream().map(this::getObjectName).collect(Collectors.joining(", ", "{", "}"));
			} else if (o instanceof EObject && ((EObject) o).eContainer() != null) {
				String id;
				if (o instanceof NamedElement) {
					id = ((NamedElement) o).getName();
				} else if (o instanceof Referrable) {
					id = ((Referrable) o).getId();
				} else {
					id = null;
				}
				return getObjectName(((EObject) o).eContainer()) + "." + getFeatureName(((EObject) o).eContainingFeature())
						+ ((id != null) ? (" (" + id + ")") : "");
			}
			// Objects with no container, other than the model, fall back to toString.
			return o.toString();
		});
	}

	private static Object getFeatureName(final Object o) {
		if (o == null) {
			return "null";
		}
		if (o instanceof EStructuralFeature) {
			return ((EStructuralFeature) o).getName();
		}
		return o.toString();
	}

	static String getType(final Notification n) {
		switch (n.getEventType()) {
		case Notification.SET:
			return "SET";
		case Notification.UNSET:
			return "UNSET";
		case Notification.ADD:
			return "ADD";
		case Notification.REMOVE:
			return "REMOVE";
		case Notification.ADD_MANY:
			return "ADD+";
		case Notification.REMOVE_MANY:
			return "REMOVE+";
		case Notification.MOVE:
			return "MOVE";
		default:
			// Unknown event types are shown as their numeric code in brackets.
			return "[" + Integer.toString(n.getEventType()) + "]";
		}
	}
}
