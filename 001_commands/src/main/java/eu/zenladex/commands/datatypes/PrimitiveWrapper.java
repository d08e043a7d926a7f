package eu.zenladex.commands.datatypes;

/**
 * Wraps a value of type {@code T}.
 *
 * @param <T>
 */
public abstract class PrimitiveWrapper<T>
{
    public abstract T getValue();

    /**
     * Abstract, so every wrapper must give its own text form instead of the default Object one.
     */
    @Override
    public abstract String toString();

}
