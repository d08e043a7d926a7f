package eu.zenladex.commands.provider.elementEditor.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A filter field: a search text filling the composite. Callers observe its text to filter their viewers.
 */
public class FilterTextCustom extends Composite {

	private final Text filterText;

	public FilterTextCustom(final Composite parent) {
		super(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = layout.marginHeight = 0;
		setLayout(layout);
		filterText = new Text(this, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL | SWT.BORDER);
		filterText.setMessage("type filter text");
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	public Text getFilterControl() {
		return filterText;
	}
}
