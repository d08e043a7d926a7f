package eu.zenladex.gui.utils.databindings;

import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.conversion.Converter;

/**
 * Model to text: a Double shows as {@link Double#toString(double)}, which reads back, null as an empty text.
 */
public class DoubleToStringConverter extends Converter<Double, String> {

	public DoubleToStringConverter() {
		super(Double.class, String.class);
	}

	@Override
	public String convert(final Double value) {
		return value == null ? "" : value.toString();
	}

	public static UpdateValueStrategy getDoubleToStringStrategy() {
		final UpdateValueStrategy<Double, String> strategy = new UpdateValueStrategy<>();
		strategy.setConverter(new DoubleToStringConverter());
		return strategy;
	}
}
