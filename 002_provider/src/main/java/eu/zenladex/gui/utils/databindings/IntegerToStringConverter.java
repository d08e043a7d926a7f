package eu.zenladex.gui.utils.databindings;

import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.conversion.Converter;

/**
 * Model to text: an Integer shows as its decimal text, null as an empty text.
 */
public class IntegerToStringConverter extends Converter<Integer, String> {

	public IntegerToStringConverter() {
		super(Integer.class, String.class);
	}

	@Override
	public String convert(final Integer value) {
		return value == null ? "" : value.toString();
	}

	public static UpdateValueStrategy getIntegerToStringStrategy() {
		final UpdateValueStrategy<Integer, String> strategy = new UpdateValueStrategy<>();
		strategy.setConverter(new IntegerToStringConverter());
		return strategy;
	}
}
