/*
 * Maps each element of an observed EObject set to a value that a subclass computes from several
 * features of that element's class, and reports SET changes of those features as map changes. The
 * base ComputedObservableMap calls hookListener and unhookListener as elements enter and leave the
 * set. These attach or detach one shared EMF adapter, which turns each non-touch SET of a watched
 * feature into a single-entry diff fired in the map's realm. Reads go through doGet, which gathers
 * every watched feature's current value and passes them to doGetFrom; writes are refused.
 */
package eu.zenladex.commands.provider.util;

import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;

import eu.zenladex.utils.ErrorReport;

import java.util.Map;
import java.util.Set;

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

public abstract class DynamicObservableMap2 extends ComputedObservableMap {

	/**
	 * Watched features per EClass, looked up by the element's exact eClass, so instances of a
	 * subclass are matched only if the subclass has its own key.
	 */
	protected final SetMultimap<EClass,EStructuralFeature> features;
	
	public DynamicObservableMap2(IObservableSet objects, SetMultimap<EClass,EStructuralFeature> features) {
		super(objects);
		this.features = features;
	}

	/**
	 * A single adapter instance serves every element, so the add in hookListener and the remove in
	 * unhookListener refer to the same object.
	 */
	private final Adapter elementListener = new AdapterImpl() {
		@Override
		public void notifyChanged(Notification notification) {
			// react on change except touch
			if (notification.getEventType() != Notification.SET || notification.isTouch()) {
				return;
			}
			
			EObject obj = (EObject) notification.getNotifier();
			EClass type = obj.eClass();
			
			// A notifier whose class has no entry is reported instead of producing a diff; a known
			// class whose changed feature is not watched is silently ignored.
			if (features.containsKey(obj.eClass())) {
				Set<EStructuralFeature> feat = features.get(obj.eClass());
				if (! feat.contains(notification.getFeature())) {
					return;
				}

				// fire the change within the map's realm
				final MapDiff diff = Diffs.createMapDiffSingleChange(obj, notification.getOldValue(), notification.getNewValue());
				// The diff carries the changed feature's own old and new values from the
				// notification, and it is fired through the realm's exec so map listeners get it
				// in the map's realm.
				getRealm().exec(new Runnable() {
					public void run() {
						fireMapChange(diff);
					}
				});
			} else {
				ErrorReport.report("Unexpected type: "+ type);
			}
		}

	};
	
	@Override
	protected void hookListener(Object domainElement) {
		EObject obj = (EObject) domainElement;
		obj.eAdapters().add(elementListener);
	}

	@Override
	protected void unhookListener(Object domainElement) {
		EObject obj = (EObject) domainElement;
		obj.eAdapters().remove(elementListener);
	}

	@Override
	protected Object doGet(Object key) {
		if (key == null) {
			return null;
		}
		EObject obj = (EObject) key;
		EClass type = obj.eClass();
		if (features.containsKey(type)) {
			// Collects one entry per watched feature; for a class watching name and id this might
			// hold {name="a", id=3} before doGetFrom turns it into the map value.
			Map<EStructuralFeature, Object> values = Maps.newHashMap();
			Set<EStructuralFeature> feats = features.get(type);
			for (EStructuralFeature feat : feats) {
				values.put(feat, obj.eGet(feat));
			}
			return doGetFrom(type, values);
		} else  {
			ErrorReport.report("Unknown element: "+ type);
			return null;
		}
	}

	/**
	 * Derives the map value for an element from its class and the feature values collected by
	 * doGet.
	 */
	protected abstract Object doGetFrom(EClass type, Map<EStructuralFeature, Object> values);

	@Override
	protected Object doPut(Object key, Object value) {
		// The map is read-only: any put through it throws.
		throw new UnsupportedOperationException();
	}

}
