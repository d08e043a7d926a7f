/*
 * Ties a binding's validation status to an SWT ControlDecoration that is shown with the status
 * message when the status is not OK and hidden otherwise. getErrorDecorator builds a decoration
 * with the error field-decoration icon at the control's top left and passes it to
 * addErrorDecorator. That method registers a change listener on the status and applies the current
 * status once.
 */
package eu.zenladex.commands.provider.util;

import com.google.common.base.Preconditions;

import eu.zenladex.gui.utils.SwtUtils;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

public class ErrorDecoratorUtils {

	
	public static ControlDecoration getErrorDecorator(Binding pBinding, Control pControl) {
		// Null arguments fail at once here rather than later inside the listener.
		Binding binding = Preconditions.checkNotNull(pBinding);
		Control control = Preconditions.checkNotNull(pControl);
		
		ControlDecoration decorator = new ControlDecoration(control, SWT.LEFT | SWT.TOP);
		decorator.setImage(SwtUtils.getFieldDecorationError().getImage());
		addErrorDecorator(binding, decorator);
		return decorator;
	}

	public static void addErrorDecorator(Binding pBinding, ControlDecoration pDecorator) {
		Binding binding = Preconditions.checkNotNull(pBinding);
		final ControlDecoration decorator = Preconditions.checkNotNull(pDecorator);
		
		final IObservableValue validationStatus = binding.getValidationStatus();
		IChangeListener changeListener = new IChangeListener() {
			
			@Override
			public void handleChange(ChangeEvent event) {
				IStatus status = (IStatus) validationStatus.getValue();
				if (status.isOK()) {
					decorator.hide();
				} else {
					decorator.show();
					// The text is set on every non-OK change, so going from one error to another
					// updates the hover message.
					decorator.setDescriptionText(status.getMessage());
				}
			}
		};
		validationStatus.addChangeListener(changeListener);
		// Calling the listener directly syncs the decoration with the status already present,
		// since the listener itself only runs on later changes.
		changeListener.handleChange(new ChangeEvent(validationStatus));
	}
	
}
