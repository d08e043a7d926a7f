package eu.zenladex.gui.utils.databindings;

import com.google.common.base.Strings;

import eu.zenladex.utils.IDisposableChain;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.databinding.observable.ObservableTracker;
import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.ObservableList;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.core.databinding.observable.value.ComputedValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

/**
 * Derived observables for bindings. Each observable made here is registered with the given chain, which
 * disposes it.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class DataBindingUtils {
	private DataBindingUtils() {
	}

	private static <T extends IObservable> T register(final IDisposableChain chain, final T observable) {
		chain.addElementToDispose(observable::dispose);
		return observable;
	}

	private static IObservableValue computed(final IDisposableChain chain, final Supplier<Boolean> calculation) {
		return register(chain, new ComputedValue<Boolean>(Boolean.class) {
			@Override
			protected Boolean calculate() {
				return calculation.get();
			}
		});
	}

	/** True while every value is Boolean.TRUE (a null value counts as false). */
	public static IObservableValue and(final IDisposableChain chain, final IObservableValue... values) {
		return and(chain, List.of(values));
	}

	/** True while every value is Boolean.TRUE (a null value counts as false). */
	public static IObservableValue and(final IDisposableChain chain, final Iterable<? extends IObservableValue> values) {
		return computed(chain, () -> {
			boolean result = true;
			// every value is read, so that each one is tracked
			for (final IObservableValue v : values) {
				result &= Boolean.TRUE.equals(v.getValue());
			}
			return result;
		});
	}

	/** True while the String value is null or empty. */
	public static IObservableValue emptyString(final IDisposableChain chain, final IObservableValue value) {
		return computed(chain, () -> Strings.isNullOrEmpty((String) value.getValue()));
	}

	private static IObservableList observeSelection(final IDisposableChain chain, final StructuredViewer viewer) {
		return register(chain, ViewersObservables.observeMultiSelection(viewer));
	}

	/** True while exactly one element is selected. */
	public static IObservableValue observeSelectionIsSingle(final IDisposableChain chain, final StructuredViewer viewer) {
		final IObservableList selection = observeSelection(chain, viewer);
		return computed(chain, () -> selection.size() == 1);
	}

	/** True while some element is selected. */
	public static IObservableValue observeSelectionNotEmpty(final IDisposableChain chain, final StructuredViewer viewer) {
		final IObservableList selection = observeSelection(chain, viewer);
		return computed(chain, () -> !selection.isEmpty());
	}

	/** True while the selected row of the viewer's list or table is not the first one. */
	public static IObservableValue observeSelectionNotFirst(final IDisposableChain chain, final StructuredViewer viewer) {
		final IObservableList selection = observeSelection(chain, viewer);
		return computed(chain, () -> selectedRow(selection, viewer)[0] > 0);
	}

	/** True while the selected row of the viewer's list or table is not the last one. */
	public static IObservableValue observeSelectionNotLast(final IDisposableChain chain, final StructuredViewer viewer) {
		final IObservableList selection = observeSelection(chain, viewer);
		return computed(chain, () -> {
			final int[] row = selectedRow(selection, viewer);
			return row[0] >= 0 && row[0] < row[1] - 1;
		});
	}

	/**
	 * The index of the selected row and the number of rows, as the viewer's control shows them (-1 when nothing
	 * is selected). Rows move when the viewer's observable input changes, so that input is tracked too.
	 */
	private static int[] selectedRow(final IObservableList selection, final StructuredViewer viewer) {
		selection.size();
		if (viewer.getInput() instanceof IObservable) {
			ObservableTracker.getterCalled((IObservable) viewer.getInput());
		}
		final Control control = viewer.getControl();
		if (control instanceof org.eclipse.swt.widgets.List) {
			final org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) control;
			return new int[] { list.getSelectionIndex(), list.getItemCount() };
		}
		if (control instanceof Table) {
			final Table table = (Table) control;
			return new int[] { table.getSelectionIndex(), table.getItemCount() };
		}
		return new int[] { -1, 0 };
	}

	/**
	 * The elements of the list that pass the filter, in the list's order, following the list's changes.
	 * Changes made through it (add, set, remove) are made on the list.
	 */
	public static IObservableList listFilter(final IDisposableChain chain, final IObservableList list, final Predicate<Object> filter) {
		return register(chain, new FilteredList(list, filter));
	}

	/**
	 * The first element of the list, or null when it is empty. Setting it replaces that element (adds the
	 * value to an empty list; null removes the element).
	 */
	public static IObservableValue listSingleElement(final IDisposableChain chain, final IObservableList list) {
		return register(chain, new SingleElementValue(list));
	}

	private static class FilteredList extends ObservableList<Object> {
		private final IObservableList<Object> source;
		private final Predicate<Object> filter;
		private final IListChangeListener<Object> listener = event -> updateWrappedList(filtered());

		FilteredList(final IObservableList<Object> source, final Predicate<Object> filter) {
			super(source.getRealm(), new ArrayList<>(), source.getElementType());
			this.source = source;
			this.filter = filter;
			wrappedList = filtered();
			source.addListChangeListener(listener);
		}

		private List<Object> filtered() {
			final List<Object> result = new ArrayList<>();
			for (final Object o : source) {
				if (filter.test(o)) {
					result.add(o);
				}
			}
			return result;
		}

		@Override
		public boolean add(final Object element) {
			return source.add(element);
		}

		@Override
		public Object set(final int index, final Object element) {
			final Object old = wrappedList.get(index);
			source.set(source.indexOf(old), element);
			return old;
		}

		@Override
		public Object remove(final int index) {
			final Object old = wrappedList.get(index);
			source.remove(old);
			return old;
		}

		@Override
		public synchronized void dispose() {
			source.removeListChangeListener(listener);
			super.dispose();
		}
	}

	private static class SingleElementValue extends AbstractObservableValue<Object> {
		private final IObservableList<Object> list;
		private final IListChangeListener<Object> listener = event -> update();
		private Object value;

		SingleElementValue(final IObservableList<Object> list) {
			super(list.getRealm());
			this.list = list;
			this.value = first();
			list.addListChangeListener(listener);
		}

		private Object first() {
			return list.isEmpty() ? null : list.get(0);
		}

		private void update() {
			final Object old = value;
			value = first();
			if (old != value) {
				fireValueChange(Diffs.createValueDiff(old, value));
			}
		}

		@Override
		public Object getValueType() {
			return list.getElementType();
		}

		@Override
		protected Object doGetValue() {
			return value;
		}

		@Override
		protected void doSetValue(final Object newValue) {
			if (newValue == value) {
				return;
			}
			if (value == null) {
				list.add(newValue);
			} else if (newValue == null) {
				list.remove(0);
			} else {
				list.set(0, newValue);
			}
			update();
		}

		@Override
		public synchronized void dispose() {
			list.removeListChangeListener(listener);
			super.dispose();
		}
	}
}
