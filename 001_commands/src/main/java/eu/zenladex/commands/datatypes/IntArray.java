package eu.zenladex.commands.datatypes;

import com.google.common.base.Joiner;
import com.google.common.primitives.Ints;

/**
 * Wraps an array of ints. Equality is identity, as for {@link DoubleArray}.
 */
public class IntArray extends PrimitiveWrapper<int[]> {
	private final int[] value;

	public IntArray(int[] value) {
		this.value = value;
	}

	@Override
	public int[] getValue() {
		return value;
	}

	/** The values, comma-separated, as the EIntArray data type reads them. */
	@Override
	public String toString() {
		return Joiner.on(", ").join(Ints.asList(value));
	}
}
