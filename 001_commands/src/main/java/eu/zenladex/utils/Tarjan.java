package eu.zenladex.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Tarjan's algorithm for strongly connected components.
 */
public final class Tarjan {
	private Tarjan() {
	}

	/**
	 * Finds the loops reachable from the start node: each strongly connected component of more than one node,
	 * or of one node with an edge to itself, as a list of its nodes in the order of the path that found them.
	 */
	public static <T> List<List<T>> execute(T start, Function<T, ? extends Collection<T>> successors) {
		return new Run<T>(successors).visit(start);
	}

	private static final class Run<T> {
		private final Function<T, ? extends Collection<T>> successors;
		private final Map<T, Integer> index = new HashMap<>();
		private final Map<T, Integer> lowLink = new HashMap<>();
		private final List<T> stack = new ArrayList<>();
		private final List<List<T>> loops = new ArrayList<>();

		Run(Function<T, ? extends Collection<T>> successors) {
			this.successors = successors;
		}

		List<List<T>> visit(T start) {
			strongConnect(start);
			return loops;
		}

		private void strongConnect(T v) {
			index.put(v, index.size());
			lowLink.put(v, index.get(v));
			stack.add(v);
			Collection<T> next = successors.apply(v);
			for (T w : next) {
				if (!index.containsKey(w)) {
					strongConnect(w);
					lowLink.put(v, Math.min(lowLink.get(v), lowLink.get(w)));
				} else if (stack.contains(w)) {
					lowLink.put(v, Math.min(lowLink.get(v), index.get(w)));
				}
			}
			if (lowLink.get(v).equals(index.get(v))) {
				List<T> component = new ArrayList<>(stack.subList(stack.indexOf(v), stack.size()));
				stack.subList(stack.indexOf(v), stack.size()).clear();
				if (component.size() > 1 || next.contains(v))
					loops.add(Collections.unmodifiableList(component));
			}
		}
	}
}
