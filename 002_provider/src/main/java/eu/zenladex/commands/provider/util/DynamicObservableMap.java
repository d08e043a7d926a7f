package eu.zenladex.commands.provider.util;

import eu.zenladex.utils.ErrorReport;

import java.util.Map;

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

/**
 * Dynamic computed EMF based Observable map.
 * <p>
 * The map contains a set of element associated with observed features.
 * Event of type SET are transformed into map diff specifying the old value associated to the element.
 * 
 */
public class DynamicObservableMap extends ComputedObservableMap {

	protected final Map<EClass,EStructuralFeature> features;
	
	/**
	 * @param objects
	 * @param features features associated to an EClass to observe
	 */
	public DynamicObservableMap(IObservableSet objects, Map<EClass,EStructuralFeature> features) {
		super(objects);
		this.features = features;
	}

	/**
	 * One adapter instance serves every element. hookListener and unhookListener add and remove
	 * this same instance, so removal finds it by identity.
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
			
			// Only a SET on the one feature mapped to the element's EClass becomes a map change.
			// SETs on other features of a known class are ignored.
			EStructuralFeature feat = features.get(obj.eClass());
			if (feat != null) {
				if (feat != notification.getFeature()) {
					return;
				}
				// fire the change within the map's realm
				final MapDiff diff = Diffs.createMapDiffSingleChange(obj, notification.getOldValue(), notification.getNewValue());
				// The diff is fired through the realm, so map listeners receive it inside the
				// map's realm whichever thread sent the notification.
				getRealm().exec(new Runnable() {
					public void run() {
						fireMapChange(diff);
					}
				});
			} else {
				// The element's class has no mapped feature. This is reported and the notification
				// dropped; nothing is thrown.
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
		// A null key yields null without a feature lookup.
		if (key == null) {
			return null;
		}
		EObject obj = (EObject) key;
		EStructuralFeature feat = features.get(obj.eClass());
		if (feat != null) {
			return obj.eGet(feat);
		} else  {
			ErrorReport.report("Unknown element: "+ obj.eClass());
			return null;
		}
	}

	@Override
	protected Object doPut(Object key, Object value) {
		if (key == null) {
			return null;
		}
		EObject obj = (EObject) key;
		EStructuralFeature feat = features.get(obj.eClass());
		if (feat != null) {
			// The old value is read before eSet so the caller gets the previous value, as with
			// Map.put.
			Object result = obj.eGet(feat);
			obj.eSet(feat, value);
			return result;
		} else {
			ErrorReport.report("Unknown element: "+ obj.eClass());
			return null;
		}
	}

}
