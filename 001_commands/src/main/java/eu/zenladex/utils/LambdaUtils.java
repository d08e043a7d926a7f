package eu.zenladex.utils;

import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Helpers for lambdas and streams.
 */
public final class LambdaUtils {
	private LambdaUtils() {
	}

	@FunctionalInterface
	public interface ParametrizedCallable<T> {
		void call(T t);
	}

	/** For {@link Stream#flatMap}: the object alone if it is an instance of the type, else nothing. */
	public static <T> Function<Object, Stream<T>> instanceOf(Class<T> type) {
		return o -> type.isInstance(o) ? Stream.of(type.cast(o)) : Stream.empty();
	}
}
