package eu.zenladex.gui.providers;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * Imports rows of numbers into a table whose columns are named: each imported row holds one value per column.
 */
public interface ColumnDataProvider {

	/** The name shown to the user. */
	String getName();

	Image getIcon();

	/** The imported rows, or null or empty when nothing is imported. */
	List<double[]> importFrom(List<String> columnNames);
}
