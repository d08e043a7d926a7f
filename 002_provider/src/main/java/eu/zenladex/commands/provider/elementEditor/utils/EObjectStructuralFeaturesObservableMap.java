/*
 * Read-only observable map from EObjects of one EClass to a text label built from a fixed list of
 * their features. Adding a key attaches one shared EMF adapter to that object, and removing the
 * key detaches it. The adapter turns changes to the listed features into map-change events, run in
 * the map's realm. Keys of any other type are reported and get an empty label.
 */
package eu.zenladex.commands.provider.elementEditor.utils;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import eu.zenladex.commands.NamedElement;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.map.ComputedObservableMap;
import org.eclipse.core.databinding.observable.map.MapDiff;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class EObjectStructuralFeaturesObservableMap extends ComputedObservableMap {
	private final EClass type;
	private final Iterable<EStructuralFeature> features;

	public EObjectStructuralFeaturesObservableMap(IObservableSet set, EClass type,
			EStructuralFeature... features) {
		super(set);
		this.type = type;
		this.features = ImmutableList.copyOf(features);

		// This check runs only when extensive checking is on. Each feature must belong to the
		// given class or one of its supertypes, or else it is reported; the map is built either
		// way.
		if (ErrorReport.isEnabledExtensive()) {
			for (EStructuralFeature f : features) {
				EClass featClass = f.getEContainingClass();
				if (featClass != type && !featClass.isSuperTypeOf(type)) {
					ErrorReport.report("Feature " + f.getName() + "not in the specified type");
				}
			}
		}
	}

	private final Adapter elementListener = new AdapterImpl() {
		@Override
		public void notifyChanged(final Notification notification) {
			// Touch notifications change nothing and are dropped. Other non-SET events are
			// reported, but they still fire when their feature is listed.
			if(notification.isTouch()) return;
			if(notification.getEventType()!= Notification.SET)
				ErrorReport.report("Ignoring " + notification);
			if(Iterables.contains(features, notification.getFeature())){
			// The diff uses the notifier as its key and carries the feature's old and new values.
			// It is fired through realm exec so that listeners run in the map's realm.
			final MapDiff diff = Diffs.createMapDiffSingleChange(notification.getNotifier(),
					notification.getOldValue(), notification.getNewValue());
			getRealm().exec(new Runnable() {
				public void run() {
					fireMapChange(diff);
				}
			});
		}
		}
	};



	@Override
	protected void unhookListener(Object removedKey) {
		if (type.isInstance(removedKey)) {
			((EObject) removedKey).eAdapters().remove(elementListener);
		} else {
			ErrorReport.report("Unexpected element: " + JavaUtils.getClassName(removedKey));
		}
	}

	@Override
	protected void hookListener(Object addedKey) {
		if (type.isInstance(addedKey)) {
			((EObject) addedKey).eAdapters().add(elementListener);
		} else {
			ErrorReport.report("Unexpected element: " + JavaUtils.getClassName(addedKey));
		}
	}

	@Override
	protected Object doGet(Object key) {
		if (type.isInstance(key)) {
			return getLabelFor((EObject) key);
		} else {
			ErrorReport.report("Unexpected element: " + JavaUtils.getClassName(key));
			return "";
		}
	}

	protected String getLabelFor(EObject eObj) {
		// Feature values are joined with single spaces; a NamedElement contributes its name, and
		// any other value its string form. E.g. name x and a type NamedElement named Int give "x
		// Int".
		boolean first = true;
		StringBuilder sb = new StringBuilder();
		for (EStructuralFeature f : features) {
			if (first) {
				first = false;
			} else {
				sb.append(" ");
			}
			Object v = eObj.eGet(f);
			if (v instanceof NamedElement) {
				sb.append(((NamedElement) v).getName());
			} else {
				sb.append(v);
			}
		}
		return sb.toString();
	}

	@Override
	protected Object doPut(Object key, Object value) {
		throw new UnsupportedOperationException();
	}

}
