package eu.zenladex.utils;

import java.util.List;

import com.google.common.collect.Lists;

/**
 * A disposable that also disposes the elements registered with it.
 */
public interface IDisposableChain extends IDisposable {

	/** Registers d to be disposed with this chain; returns d. */
	<T extends IDisposable> T addElementToDispose(T d);

	/** Registers each element to be disposed with this chain; returns the elements. */
	<T extends Iterable<? extends IDisposable>> T addElementsToDispose(T toDispose);

	/** Unregisters d (it is not disposed); returns d. */
	<T extends IDisposable> T removeElementToDispose(T d);

	/** Unregisters each element (they are not disposed); returns the elements. */
	<T extends Iterable<? extends IDisposable>> T removeElementsToDispose(T toDispose);

	boolean isDisposed();

	/**
	 * The plain chain: disposes its elements, last registered first. An element registered after
	 * the chain was disposed is disposed at once.
	 */
	class Impl implements IDisposableChain {
		private final List<IDisposable> elements = Lists.newArrayList();
		private boolean disposed = false;

		@Override
		public void dispose() {
			disposed = true;
			while (!elements.isEmpty()) {
				elements.remove(elements.size() - 1).dispose();
			}
		}

		@Override
		public <T extends IDisposable> T addElementToDispose(T d) {
			if (disposed) {
				d.dispose();
			} else {
				elements.add(d);
			}
			return d;
		}

		@Override
		public <T extends Iterable<? extends IDisposable>> T addElementsToDispose(T toDispose) {
			for (IDisposable d : toDispose) {
				addElementToDispose(d);
			}
			return toDispose;
		}

		@Override
		public <T extends IDisposable> T removeElementToDispose(T d) {
			elements.remove(d);
			return d;
		}

		@Override
		public <T extends Iterable<? extends IDisposable>> T removeElementsToDispose(T toDispose) {
			for (IDisposable d : toDispose) {
				elements.remove(d);
			}
			return toDispose;
		}

		@Override
		public boolean isDisposed() {
			return disposed;
		}
	}
}
