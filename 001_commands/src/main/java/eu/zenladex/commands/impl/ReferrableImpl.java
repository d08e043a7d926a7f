package eu.zenladex.commands.impl;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Sets;

import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.Referrable;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * This is the implementation for the basic elements that can be referred to.
 *
 * @see Referrable#getId()
 */
public abstract class ReferrableImpl extends EObjectImpl implements Referrable {
	
	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * Basic constructor; this should NOT be invoked directly!
	 */
	protected ReferrableImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return CommandsPackage.Literals.REFERRABLE;
	}

	@Override
	public String getId() {
		if (eContainer() instanceof Referrable) {
			final Referrable parent = (Referrable)eContainer();
			// The qualified id joins the ancestors' ids with "::". For example, root "r", parent
			// "a" and own id "b" give "r::a::b".
			return parent.getId() + "::" + getIdGen();
		}
		
		return getIdGen();
	}
	
	/**
	 * Returns the stored id without any container prefix; toString and eIsSet read this raw field.
	 */
	public String getIdGen() {
		return id;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case CommandsPackage.REFERRABLE__ID:
				// eGet returns the qualified id, while eIsSet checks only the raw field.
				return getId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case CommandsPackage.REFERRABLE__ID:
				return ID_EDEFAULT == null ? id != null : !ID_EDEFAULT.equals(id);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		result.append(id);
		result.append(')');
		return result.toString();
	}
	
	/**
	 * Retrieves the referrables targeted by the non-containment references of a given element and of all
	 * its contents; targets contained in the start element are skipped, while the start element itself is kept.
	 * 
	 * @param obj the object to start from
	 * @return the set of all the references found
	 */
	public static Set<Referrable> getReferences(EObject obj) {
		// A hash set, so a target reached through several references appears once.
		final Set<Referrable> ret = Sets.newHashSet();
		
		// The start element is visited first, then all of its contents, with proxies resolved.
		for (final Iterator<Object> it = Iterators.concat(Iterators.singletonIterator(obj), EcoreUtil.getAllContents(obj, true)); it.hasNext();) {
			final Object next = it.next();
			if (!(next instanceof EObject)) continue;
			final EObject eNext = (EObject)next;
			for (final EReference eRef : eNext.eClass().getEAllReferences()) {
				if (eRef.isContainment()) continue;
				final Object value = eNext.eGet(eRef);
				@SuppressWarnings("unchecked")
				final Iterable<Object> refs = (Iterable<Object>)(eRef.isMany() ? (Collection<?>)value : Collections.singleton(value));
				for (final Referrable ref : Iterables.filter(refs, Referrable.class)) {
					// isAncestor also holds when obj == ref, so the identity check is what keeps
					// self-references.
					if (obj == ref || !EcoreUtil.isAncestor(obj, ref)) ret.add(ref);
				}
			}
		}
		
		return ret;
	}

}
