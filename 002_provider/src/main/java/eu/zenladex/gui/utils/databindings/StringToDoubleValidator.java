package eu.zenladex.gui.utils.databindings;

import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;

/**
 * Accepts a text that is a number (surrounding blanks allowed); any other text is an error naming the feature.
 */
public class StringToDoubleValidator implements IValidator<Object> {

	private final String featureName;

	public StringToDoubleValidator(final String featureName) {
		this.featureName = featureName;
	}

	@Override
	public IStatus validate(final Object value) {
		try {
			Double.parseDouble(String.valueOf(value).trim());
			return ValidationStatus.ok();
		} catch (final NumberFormatException e) {
			return ValidationStatus.error(featureName + " must be a number");
		}
	}

	/** Text to model: validated as above, then converted to a Double. */
	public static UpdateValueStrategy getStringToDoubleValidatingStrategy(final String featureName) {
		final UpdateValueStrategy<String, Double> strategy = new UpdateValueStrategy<>();
		strategy.setAfterGetValidator(new StringToDoubleValidator(featureName));
		strategy.setConverter(IConverter.create(String.class, Double.class, s -> Double.valueOf(s.trim())));
		return strategy;
	}
}
