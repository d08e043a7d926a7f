package eu.zenladex.commands.datatypes;

import com.google.common.base.Joiner;
import com.google.common.primitives.Doubles;

/**
 * Wraps an array of doubles. Equality is identity, so equal rows can stand in one unique list.
 */
public class DoubleArray extends PrimitiveWrapper<double[]> {
	private final double[] value;

	public DoubleArray(double[] value) {
		this.value = value;
	}

	@Override
	public double[] getValue() {
		return value;
	}

	/**
	 * Reads the text form of {@link #toString()}: comma-separated numbers; blank or null is the empty array.
	 */
	public static DoubleArray fromString(String text) {
		if (text == null || text.isBlank())
			return new DoubleArray(new double[0]);
		String[] split = text.split(",");
		double[] ret = new double[split.length];
		for (int i = 0; i < ret.length; i++)
			ret[i] = Double.parseDouble(split[i].trim());
		return new DoubleArray(ret);
	}

	@Override
	public String toString() {
		return Joiner.on(", ").join(Doubles.asList(value));
	}
}
