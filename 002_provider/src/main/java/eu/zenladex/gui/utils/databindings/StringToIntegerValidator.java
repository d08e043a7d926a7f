package eu.zenladex.gui.utils.databindings;

import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;

/**
 * Accepts a text that is an integer (surrounding blanks allowed); any other text is an error naming the
 * feature.
 */
public class StringToIntegerValidator implements IValidator<Object> {

	private final String featureName;

	public StringToIntegerValidator(final String featureName) {
		this.featureName = featureName;
	}

	@Override
	public IStatus validate(final Object value) {
		try {
			Integer.parseInt(String.valueOf(value).trim());
			return ValidationStatus.ok();
		} catch (final NumberFormatException e) {
			return ValidationStatus.error(featureName + " must be an integer");
		}
	}

	/** Text to model: validated as above, then converted to an Integer. */
	public static UpdateValueStrategy getStringToIntegerValidatingStrategy(final String featureName) {
		final UpdateValueStrategy<String, Integer> strategy = new UpdateValueStrategy<>();
		strategy.setAfterGetValidator(new StringToIntegerValidator(featureName));
		strategy.setConverter(IConverter.create(String.class, Integer.class, s -> Integer.valueOf(s.trim())));
		return strategy;
	}
}
