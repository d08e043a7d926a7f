/*
 * Validates one EObject and publishes the result as an observable IStatus for data binding. update
 * runs CommandsEditUtils.validate, keeps the Diagnostic, and condenses its children into an error,
 * warning or OK status. The constructor runs update once, and every observable registered through
 * addBinding or addModelObserver reruns it on change through one shared listener. addBinding also
 * records the binding's target and model in the lists returned by getTargets and getModels, and
 * dispose detaches the listener from everything registered.
 */
package eu.zenladex.commands.provider.util;

import com.google.common.collect.Lists;

import eu.zenladex.utils.WordUtils;

import java.util.Collection;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.ValidationStatusProvider;
import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;

/**
 * <p>
 * A validator that validate a model object according to
 * EMF resource manager.
 * </p>
 * 
 *
 * @category GUI
 *
 */
public class EMFValidator extends ValidationStatusProvider {

	/**
	 * Column width for wrapping each listed problem; continuation lines are indented by three
	 * spaces.
	 */
	private static int MESSAGE_WRAP_LENGH = 75;
	
	protected final EObject obj;

	/**
	 * Every observable the listener was added to, kept so dispose can remove it again.
	 */
	private final Collection<IObservable> observed = Lists.newLinkedList();
	
	protected WritableList targets = new WritableList();
	protected WritableList models = new WritableList();

	private Diagnostic diagnostic = Diagnostic.OK_INSTANCE;
	private final WritableValue validationStatus = new WritableValue(Status.OK_STATUS, IStatus.class);
	
	
	private final IChangeListener listener = new IChangeListener() {
		
		@Override
		public void handleChange(ChangeEvent event) {
			update();
		}
	};
	
	public void update() {
		diagnostic = CommandsEditUtils.validate(obj);
		IStatus status;
		// Only ERROR or WARNING overall severity gives a non-OK status; every other severity
		// yields OK_STATUS.
		if (diagnostic.getSeverity() == Diagnostic.ERROR || diagnostic.getSeverity() == Diagnostic.WARNING) {
			// With exactly one child its message is used as is; otherwise, zero children included,
			// a count header is followed by one wrapped line per ERROR or WARNING child. Example:
			// two children give "There are 2 problems:" then "\nERROR: ..." and "\nWARNING: ...".
			if (diagnostic.getChildren().size() != 1) {
				StringBuilder sb = new StringBuilder();
				sb.append("There are ").append(diagnostic.getChildren().size()).append(" problems:");
				for (Diagnostic d : diagnostic.getChildren()) {
					switch (d.getSeverity()) {
					case Diagnostic.ERROR :
						sb.append("\n").append(WordUtils.wrap("ERROR: " + d.getMessage(), MESSAGE_WRAP_LENGH, "\n   ", true));
						break;
					case Diagnostic.WARNING :
						sb.append("\n").append(WordUtils.wrap("WARNING: " + d.getMessage(), MESSAGE_WRAP_LENGH, "\n   ", true));
						break;
					}
				}
				// The combined status takes the overall diagnostic's severity, so one error among
				// warnings makes the whole message an error.
				if (diagnostic.getSeverity() == Diagnostic.ERROR) {
					status = ValidationStatus.error(sb.toString());
				} else {
					status = ValidationStatus.warning(sb.toString());
				}
			} else {
				if (diagnostic.getSeverity() == Diagnostic.ERROR) {
					status = ValidationStatus.error(diagnostic.getChildren().get(0).getMessage());
				} else {
					status = ValidationStatus.warning(diagnostic.getChildren().get(0).getMessage());
				}
			}
		} else {
			status = Status.OK_STATUS;
		}
		// Setting the WritableValue notifies whoever observes getValidationStatus.
		validationStatus.setValue(status);
	}
	
	public EMFValidator(EObject obj) {
		this.obj = obj;
		// Validates at once so the status is meaningful before any change arrives.
		update();
	}

	/**
	 * Only the binding's model is watched for changes; its target is just recorded.
	 */
	public void addBinding(Binding b) {
		targets.add(b.getTarget());
		models.add(b.getModel());
		addChangeListener(b.getModel());
	}
	
	public void addModelObserver(IObservable m) {
		addChangeListener(m);
	}
	
	private void addChangeListener(IObservable o) {
		observed.add(o);
		o.addChangeListener(listener);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		for (IObservable o : observed) {
			o.removeChangeListener(listener);
		}		
	}

	public Diagnostic getDiagnostic() {
		return diagnostic;
	}
	
	@Override
	public IObservableValue getValidationStatus() {
		return validationStatus;
	}

	@Override
	public IObservableList getTargets() {
		return targets;
	}

	@Override
	public IObservableList getModels() {
		return models;
	}

}
