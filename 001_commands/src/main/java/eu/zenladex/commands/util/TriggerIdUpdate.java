package eu.zenladex.commands.util;

import eu.zenladex.utils.Debug;
import eu.zenladex.utils.ErrorReport;

import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalEditingDomainEvent;
import org.eclipse.emf.transaction.TransactionalEditingDomainListenerImpl;

/**
 * This trigger applies the pending ID updates when a top-level transaction is closing and commits them once it is
 * closed.
 */
public class TriggerIdUpdate extends TransactionalEditingDomainListenerImpl {

	private final ElementIDManager	idManager;

	/**
	 * @param idManager
	 *            the ID manager that will be applied and committed
	 */
	public TriggerIdUpdate(final ElementIDManager idManager) {
		this.idManager = idManager;
	}

	@Override
	public void transactionClosing(final TransactionalEditingDomainEvent event) {
		final Transaction tx = event.getTransaction();
		// Only a top-level transaction applies the pending updates. Nested transactions closing
		// inside it leave them pending until the outermost one closes.
		if (tx.getParent() == null) {
			final StringBuilder sb;
			// The manager is printed before and after only with explicit debug, so its toString cost
			// is paid only then.
			if (Debug.isEnabledExplicitly()) {
				sb = new StringBuilder();
				sb.append("Transaction: ").append(TriggerLog.getTransactionID(event.getTransaction())).append("\n");
				sb.append("BEFORE:\n").append(this.idManager.toString());
			} else {
				sb = null;
			}

			this.idManager.apply();

			if (sb != null) {
				sb.append("AFTER:\n").append(this.idManager.toString());
				Debug.log(sb.toString());
			}
		}
	}

	@Override
	public void transactionClosed(final TransactionalEditingDomainEvent event) {
		// This runs for every closed transaction, nested ones included.
		if (Debug.isEnabledExplicitly()) {
			Debug.trace(TriggerLog.getTransactionID(event.getTransaction()) + "\n" + this.idManager.toString());
		}
		// Commit failures are reported, not propagated, because the transaction has already
		// closed. Only the top-level transaction commits, after its closing applied the updates.
		if (event.getTransaction().getParent() == null) try {
			this.idManager.commit();
		} catch (final Exception e) {
			ErrorReport.report(e);
		}
	}
}
