package eu.zenladex.utils.model;

import java.beans.PropertyChangeListener;

/**
 * A bean that tells its listeners of property changes.
 */
public interface IModelObject {
	void addPropertyChangeListener(PropertyChangeListener listener);

	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
