/*
 * Relays the changes of one reference of one EObject to three abstract hooks, so a subclass can
 * mirror that list elsewhere. notifyChanged ignores every other feature. It returns without
 * calling any hook while the active transaction of the object's transactional editing domain is
 * rolling back. An editing domain of another kind is reported, but its changes are still relayed.
 */
package eu.zenladex.commands.util;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.InternalTransaction;
import org.eclipse.emf.transaction.impl.InternalTransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;

public abstract class ListAdapter<K> extends AdapterImpl {
	private final EObject adapting;
	private final EReference ref;
	
	public ListAdapter(EObject adapting, EReference ref){
		this.adapting = adapting;
		this.ref = ref;
	}

	@SuppressWarnings("unchecked") 
	@Override
	public void notifyChanged(Notification notification) {
		if(notification.getFeature() == ref) {
			TransactionalEditingDomain editingDomain = TransactionUtil.getEditingDomain(adapting);
			if(editingDomain instanceof InternalTransactionalEditingDomain) {
			  final InternalTransaction tx = ((InternalTransactionalEditingDomain) editingDomain).getActiveTransaction();
			  if(tx!=null) {
				  if(tx.isRollingBack())
					  return;
				}
			} else if(editingDomain!=null)
				ErrorReport.report("Unexpected editing domain: " + JavaUtils.getClassName(editingDomain));
			
			int pos = notification.getPosition();
			switch(notification.getEventType()) {
			case Notification.ADD: {
				K newValue = (K) notification.getNewValue();
				add(pos, newValue);
				break;
			}
			case Notification.ADD_MANY: {
				Collection<K> newValues = (Collection<K>) notification.getNewValue();
				// Added elements get consecutive positions: adding a and b at position 3 calls
				// add(3, a) and then add(4, b).
				for(K newValue : newValues) {
					add(pos, newValue);
					pos++;
				}
				break;
			}
			case Notification.REMOVE: {
				K oldValue = (K) notification.getOldValue();
				remove(pos, oldValue);
				break;
			}
			case Notification.REMOVE_MANY: {
				Collection<K> oldValues = (Collection<K>) notification.getOldValue();
				// Every removed element is passed the same position: removing two elements at 3
				// calls remove(3, ...) twice.
				for(K oldValue : oldValues) {
					remove(pos, oldValue);
				}
				break;
			}
			case Notification.MOVE: {
				// For a move, the notification's old value holds the previous index and its
				// position holds the new one.
				int oldPos = (Integer) notification.getOldValue();
				moveElement(pos, oldPos);
				break;
			}
			}
		}
	}
	
	protected abstract void add(int pos, K newValue);
	protected abstract void remove(int pos, K oldValue);
	protected abstract void moveElement(int pos, int oldPos);
}
