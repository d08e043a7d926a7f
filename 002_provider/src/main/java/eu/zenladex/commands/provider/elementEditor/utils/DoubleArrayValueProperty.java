/*
 * Data-binding value property for one slot of a DoubleArray attribute, so a single number stored
 * in an EObject's array can be bound on its own. Reads and writes use the array that the
 * DoubleArray returns, at a fixed position. Change events come from an EMF adapter on the given
 * element.
 */
package eu.zenladex.commands.provider.elementEditor.utils;

import eu.zenladex.commands.datatypes.DoubleArray;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.property.INativePropertyListener;
import org.eclipse.core.databinding.property.ISimplePropertyListener;
import org.eclipse.core.databinding.property.NativePropertyListener;
import org.eclipse.core.databinding.property.value.SimpleValueProperty;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.databinding.EMFProperties;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

public class DoubleArrayValueProperty extends SimpleValueProperty {
	final EObject elem;
	final EAttribute feature;
	private final int position;

	public DoubleArrayValueProperty(EObject elem, EAttribute feature, int position) {
		this.position = position;
		this.feature = feature;
		this.elem = elem;
	}

	@Override
	public Object getValueType() {
		return Double.class;
	}

	@Override
	protected Object doGetValue(Object source) {
		double[] src = ((DoubleArray) source).getValue();
		// A position past the end reads as NaN, e.g. position 3 of a 3-element array.
		if (position < src.length) {
			return src[position];
		} else {
			return Double.NaN;
		}
	}

	@Override
	protected void doSetValue(Object source, Object value) {
		double[] src = ((DoubleArray) source).getValue();
		// Writes past the end are ignored; the value must be a Double.
		if (position < src.length) {
			src[position] = (Double) value;
		}
	}

	@Override
	public INativePropertyListener adaptListener(
			final ISimplePropertyListener listener) {
		// The adapter is attached to elem, not to the observed source, so only changes to elem's
		// feature are reported.
		return new NativePropertyListener(EMFProperties.list(feature),
				listener) {

			private final Adapter adapter = new AdapterImpl() {
				@Override
				public void notifyChanged(Notification msg) {
					// Adapter-removal notifications and changes that put no single row in fire
					// nothing. The row put in is the source, with the values at position as the diff.
					if (msg.getEventType() == Notification.REMOVING_ADAPTER)
						return;
					if (msg.getNotifier() == elem
							&& msg.getFeature() == feature) {
						if(!(msg.getNewValue() instanceof DoubleArray))
							return;
						// If the old value is not a DoubleArray, the diff's old value is null.
						fireChange(
								msg.getNewValue(),
								Diffs.createValueDiff(msg.getOldValue() instanceof DoubleArray ? doGetValue(msg.getOldValue()) : null,
										doGetValue(msg.getNewValue())));
					}
				}
			};

			@Override
			protected void doAddTo(Object source) {
				elem.eAdapters().add(adapter);
			}

			@Override
			protected void doRemoveFrom(Object source) {
				elem.eAdapters().remove(adapter);
			}
		};
	}

	@Override
	public String toString() {
		return "DoubleArrayValueProperty " + position;
	}
}
