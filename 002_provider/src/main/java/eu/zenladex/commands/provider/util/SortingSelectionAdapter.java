/*
 * Column-header listeners that drive a SortingComparator. A click hands the column's attribute to
 * the comparator, which reverses the order when that attribute is already current and otherwise
 * switches to it in ascending order. The table and tree variants then mark the clicked column and
 * its direction in the widget and refresh the viewer so the new order shows.
 */
package eu.zenladex.commands.provider.util;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Selection adapter for column headers, setting the column's attribute on the sorting comparator.
 */
public abstract class SortingSelectionAdapter extends SelectionAdapter {

	private final SortingComparator comparator;
	private final EAttribute attribute;

	protected SortingSelectionAdapter(final EAttribute attribute, SortingComparator comparator) {
		this.attribute = attribute;
		this.comparator = comparator;
	}

	// Apply the resort when selecting on a column
	/** {@inheritDoc} */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Clicking the same column twice flips ascending to descending, while a different column
		// starts ascending.
		this.comparator.setAttribute(this.attribute);
	}

	/** {@inheritDoc} */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// Default selection takes the same path, so in the subclasses it also updates the header
		// and refreshes.
		widgetSelected(e);
	}

	public static class TableSortingSelectionAdapter extends SortingSelectionAdapter {
		private final TableViewer viewer;
		private final TableColumn column;

		public TableSortingSelectionAdapter(EAttribute attribute, SortingComparator comparator, TableColumn column, TableViewer viewer) {
			super(attribute, comparator);
			this.viewer = viewer;
			this.column = column;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			super.widgetSelected(e);
			viewer.getTable().setSortColumn(column);
			// Ascending order is shown as SWT.DOWN and descending as SWT.UP; this is read after
			// setAttribute, so it reflects the toggled state.
			viewer.getTable().setSortDirection(super.comparator.isAscending() ? SWT.DOWN : SWT.UP);
			viewer.refresh(); // Need to refresh the viewer to apply the sorter!
		}
	}

	public static class TreeSortingSelectionAdapter extends SortingSelectionAdapter {
		private final TreeViewer viewer;
		private final TreeColumn column;

		public TreeSortingSelectionAdapter(EAttribute attribute, SortingComparator comparator, TreeColumn column, TreeViewer viewer) {
			super(attribute, comparator);
			this.viewer = viewer;
			this.column = column;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			super.widgetSelected(e);
			viewer.getTree().setSortColumn(column);
			// Same direction mapping as the table variant.
			viewer.getTree().setSortDirection(super.comparator.isAscending() ? SWT.DOWN : SWT.UP);
			viewer.refresh(); // Need to refresh the viewer to apply the sorter!
		}

	}
}
