/*
 * Observable map that forwards each key to a delegate map picked by the key's class.
 * addAssociation links key classes to delegate map classes. Each delegate map class has one
 * instance, either given through addInstance or built on first use. Adding or removing a key here
 * adds or removes it in its delegate's key set, and get and put go to that delegate.
 */
package eu.zenladex.commands.provider.elementEditor.utils;

import com.google.common.collect.ClassToInstanceMap;
import com.google.common.collect.Maps;
import com.google.common.collect.MutableClassToInstanceMap;

import eu.zenladex.utils.ErrorReport;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.map.ComputedObservableMap;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.WritableSet;

public class DelegatingObservableMap extends ComputedObservableMap {
	/**
	 * Insertion-ordered, so when a key's exact class has no entry, the first registered supertype
	 * wins.
	 */
	private final LinkedHashMap<Class<?>, Class<? extends IObservableMap>> association = Maps.newLinkedHashMap();
	private final ClassToInstanceMap<IObservableMap> observableMaps = MutableClassToInstanceMap.create();

	public DelegatingObservableMap(IObservableSet keySet) {
		super(keySet);
	}

	public void addAssociation(Class<?> type, Class<? extends IObservableMap> mapType) {
		association.put(type, mapType);
	}

	public void addInstance(IObservableMap map) {
		// Stored under the instance's runtime class, so it is found only when an association names
		// exactly that class.
		observableMaps.put(map.getClass(), map);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void unhookListener(Object removedKey) {
		IObservableMap map = getObservableMap(removedKey);
		if (map != null) {
			((Set<Object>) map.keySet()).remove(removedKey);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void hookListener(Object addedKey) {
		IObservableMap map = getObservableMap(addedKey);
		if (map != null) {
			((Set<Object>) map.keySet()).add(addedKey);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doPut(Object key, Object value) {
		IObservableMap map = getObservableMap(key);
		if (map != null) {
			return map.put(key, value);
		}
		ErrorReport.report("Cannot find a map for " + key);
		return null;
	}

	@Override
	protected Object doGet(Object key) {
		IObservableMap map = getObservableMap(key);
		if (map != null) {
			return map.get(key);
		}
		ErrorReport.report("Cannot find a map for " + key);
		// With no delegate, the key's toString() is returned as its value.
		return key.toString();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private IObservableMap getObservableMap(Object key) {
		IObservableMap map;
		Class<?> type = key.getClass();
		// Example: Object is linked to map class M, and a String key comes in. The exact lookup
		// misses, and the scan finds that Object is assignable from String, so M is used. If M's
		// instance is created now, String is also recorded directly for later lookups.
		Class<? extends IObservableMap> oType = association.get(type);
		if (oType == null) {
			for (Map.Entry<Class<?>, Class<? extends IObservableMap>> e : association.entrySet()) {
				if (e.getKey().isAssignableFrom(type)) {
					oType = e.getValue();
					break;
				}
			}
			if (oType == null) {
				ErrorReport.report("cannot find an association for " + type);
				return null;
			}
		}
		map = observableMaps.get(oType);
		if (map == null) {
			try {
				IObservableSet set = new WritableSet();
				// Delegate classes need a public constructor taking an IObservableSet. If
				// construction fails, the error is reported and the key gets no delegate.
				map = oType.getConstructor(IObservableSet.class).newInstance(set);
				// keep the created map so later lookups reuse the same instance
				observableMaps.put(oType, map);
				association.put(type, oType);
			} catch (Exception e) {
				ErrorReport.report(e);
				return null;
			}
		}
		return map;
	}

}
