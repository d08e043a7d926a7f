/*
 * Small replacement for com.opcoach.e4.preferences.ScopedPreferenceStore, which no registry serves:
 * written from its callers in this project and the documented behaviour of JFace's IPreferenceStore.
 */
package com.opcoach.e4.preferences;

import java.io.IOException;
import java.util.Objects;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.osgi.service.prefs.BackingStoreException;

/**
 * A preference store over the preference node of a scope and qualifier. Values missing there are read from
 * the default scope's node of the same qualifier; a value set equal to its default is removed from the store.
 * Changes made through the store fire property change events; {@link #save()} flushes the node.
 */
public class ScopedPreferenceStore implements IPersistentPreferenceStore {

	private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<>();
	private final IScopeContext storeContext;
	private final String qualifier;
	private boolean dirty;

	public ScopedPreferenceStore(final IScopeContext context, final String qualifier) {
		this.storeContext = context;
		this.qualifier = qualifier;
	}

	private IEclipsePreferences getStorePreferences() {
		return storeContext.getNode(qualifier);
	}

	private IEclipsePreferences getDefaultPreferences() {
		return DefaultScope.INSTANCE.getNode(qualifier);
	}

	@Override
	public void addPropertyChangeListener(final IPropertyChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removePropertyChangeListener(final IPropertyChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void firePropertyChangeEvent(final String name, final Object oldValue, final Object newValue) {
		final PropertyChangeEvent event = new PropertyChangeEvent(this, name, oldValue, newValue);
		// Listeners are called directly, so one that throws stops the rest and reaches the caller,
		// unlike the Eclipse store, which runs each listener through SafeRunnable.
		for (final IPropertyChangeListener listener : listeners) {
			listener.propertyChange(event);
		}
	}

	@Override
	public boolean contains(final String name) {
		// Only the store node and the default node are consulted: this stub has no search
		// contexts.
		return getStorePreferences().get(name, null) != null || getDefaultPreferences().get(name, null) != null;
	}

	@Override
	public boolean isDefault(final String name) {
		return getStorePreferences().get(name, null) == null;
	}

	@Override
	public boolean needsSaving() {
		return dirty;
	}

	@Override
	public void save() throws IOException {
		try {
			getStorePreferences().flush();
			dirty = false;
		} catch (final BackingStoreException e) {
			throw new IOException(e);
		}
	}

	// ----- defaults

	@Override
	public boolean getDefaultBoolean(final String name) {
		return getDefaultPreferences().getBoolean(name, BOOLEAN_DEFAULT_DEFAULT);
	}

	@Override
	public double getDefaultDouble(final String name) {
		return getDefaultPreferences().getDouble(name, DOUBLE_DEFAULT_DEFAULT);
	}

	@Override
	public float getDefaultFloat(final String name) {
		return getDefaultPreferences().getFloat(name, FLOAT_DEFAULT_DEFAULT);
	}

	@Override
	public int getDefaultInt(final String name) {
		return getDefaultPreferences().getInt(name, INT_DEFAULT_DEFAULT);
	}

	@Override
	public long getDefaultLong(final String name) {
		return getDefaultPreferences().getLong(name, LONG_DEFAULT_DEFAULT);
	}

	@Override
	public String getDefaultString(final String name) {
		return getDefaultPreferences().get(name, STRING_DEFAULT_DEFAULT);
	}

	@Override
	public void setDefault(final String name, final double value) {
		getDefaultPreferences().putDouble(name, value);
	}

	@Override
	public void setDefault(final String name, final float value) {
		getDefaultPreferences().putFloat(name, value);
	}

	@Override
	public void setDefault(final String name, final int value) {
		getDefaultPreferences().putInt(name, value);
	}

	@Override
	public void setDefault(final String name, final long value) {
		getDefaultPreferences().putLong(name, value);
	}

	@Override
	public void setDefault(final String name, final String defaultObject) {
		getDefaultPreferences().put(name, defaultObject);
	}

	@Override
	public void setDefault(final String name, final boolean value) {
		getDefaultPreferences().putBoolean(name, value);
	}

	// ----- current values: the store's, else the default

	@Override
	public boolean getBoolean(final String name) {
		return getStorePreferences().getBoolean(name, getDefaultBoolean(name));
	}

	@Override
	public double getDouble(final String name) {
		return getStorePreferences().getDouble(name, getDefaultDouble(name));
	}

	@Override
	public float getFloat(final String name) {
		return getStorePreferences().getFloat(name, getDefaultFloat(name));
	}

	@Override
	public int getInt(final String name) {
		return getStorePreferences().getInt(name, getDefaultInt(name));
	}

	@Override
	public long getLong(final String name) {
		return getStorePreferences().getLong(name, getDefaultLong(name));
	}

	@Override
	public String getString(final String name) {
		return getStorePreferences().get(name, getDefaultString(name));
	}

	@Override
	public void putValue(final String name, final String value) {
		getStorePreferences().put(name, value);
		dirty = true;
	}

	/**
	 * Unlike the Eclipse store, which acts only when the store node holds a value, this stub
	 * always marks the store dirty. It also passes setValue's read (the default when nothing is
	 * stored) as the old value, so with no stored value old and new match and no event fires.
	 */
	@Override
	public void setToDefault(final String name) {
		set(name, getString(name), getDefaultString(name), true, null);
	}

	/**
	 * Stores the value with put (removes it when it is the default) and fires an event when it changed.
	 */
	private void set(final String name, final Object oldValue, final Object newValue, final boolean isDefault, final Runnable put) {
		if (isDefault) {
			getStorePreferences().remove(name);
		} else {
			put.run();
		}
		dirty = true;
		if (!Objects.equals(oldValue, newValue)) {
			firePropertyChangeEvent(name, oldValue, newValue);
		}
	}

	@Override
	public void setValue(final String name, final double value) {
		set(name, getDouble(name), value, getDefaultDouble(name) == value, () -> getStorePreferences().putDouble(name, value));
	}

	@Override
	public void setValue(final String name, final float value) {
		set(name, getFloat(name), value, getDefaultFloat(name) == value, () -> getStorePreferences().putFloat(name, value));
	}

	@Override
	public void setValue(final String name, final int value) {
		set(name, getInt(name), value, getDefaultInt(name) == value, () -> getStorePreferences().putInt(name, value));
	}

	@Override
	public void setValue(final String name, final long value) {
		set(name, getLong(name), value, getDefaultLong(name) == value, () -> getStorePreferences().putLong(name, value));
	}

	@Override
	public void setValue(final String name, final String value) {
		set(name, getString(name), value, Objects.equals(getDefaultString(name), value), () -> getStorePreferences().put(name, value));
	}

	@Override
	public void setValue(final String name, final boolean value) {
		set(name, getBoolean(name), value, getDefaultBoolean(name) == value, () -> getStorePreferences().putBoolean(name, value));
	}
}
