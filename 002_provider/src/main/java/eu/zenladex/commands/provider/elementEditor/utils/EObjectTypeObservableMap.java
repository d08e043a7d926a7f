/*
 * Read-only observable map that labels each key by its type: a localized EClass name for an
 * EObject, the Java class name for other objects, and empty text for null.
 */
package eu.zenladex.commands.provider.elementEditor.utils;

import org.eclipse.core.databinding.observable.map.ComputedObservableMap;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.WritableSet;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;

public class EObjectTypeObservableMap extends ComputedObservableMap {
	private final ResourceLocator resourceLocator;

	public EObjectTypeObservableMap(ResourceLocator resourceLocator, IObservableSet set) {
		super(set);
		this.resourceLocator = resourceLocator;

	}

	public EObjectTypeObservableMap(ResourceLocator resourceLocator) {
		this(resourceLocator, new WritableSet());
	}

	@Override
	protected void unhookListener(Object removedKey) {
		// No changes for the label
	}

	@Override
	protected void hookListener(Object addedKey) {
		// No changes for the label
	}

	@Override
	protected Object doGet(Object key) {
		if (key == null) {
			return "";
		}
		if (key instanceof EObject) {
			// The lookup key is "_UI_" + class name + "_type", e.g. "_UI_Widget_type" for an
			// EClass named Widget.
			return resourceLocator.getString("_UI_" + ((EObject) key).eClass().getName() + "_type");
		}
		return key.getClass().getName();
	}

	@Override
	protected Object doPut(Object key, Object value) {
		throw new UnsupportedOperationException();
	}

}
