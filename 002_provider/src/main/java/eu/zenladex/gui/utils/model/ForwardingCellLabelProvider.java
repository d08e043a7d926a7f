package eu.zenladex.gui.utils.model;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerCell;

/**
 * A cell label provider whose cells take their text and image from a table label provider, by column; the
 * provider's label changes are passed on to this one's listeners (the viewer).
 */
public class ForwardingCellLabelProvider extends CellLabelProvider {

	private final ITableLabelProvider provider;

	public ForwardingCellLabelProvider(final ITableLabelProvider provider) {
		this.provider = provider;
		provider.addListener(event -> fireLabelProviderChanged(new LabelProviderChangedEvent(this, event.getElements())));
	}

	@Override
	public void update(final ViewerCell cell) {
		final Object element = cell.getElement();
		cell.setText(provider.getColumnText(element, cell.getColumnIndex()));
		cell.setImage(provider.getColumnImage(element, cell.getColumnIndex()));
	}

	@Override
	public void dispose() {
		provider.dispose();
		super.dispose();
	}
}
