/*
 * Lays out a plain one-tab scrolled form inside a parent composite, with no bindings or toolbar.
 * It makes and owns its own FormToolkit on the parent's display. Callers fill the body returned by
 * getTab and call done() to lay it out, and dispose() releases both the form and the toolkit.
 */
package eu.zenladex.commands.provider.elementEditor.properties;

import com.google.common.base.Preconditions;

import eu.zenladex.commands.provider.elementEditor.ITabManager;
import eu.zenladex.utils.ErrorReport;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class TabManagerPropertiesView implements ITabManager {
	private final FormToolkit toolkit;
	private final Composite parent;
	private final ScrolledForm form;
	private final String tabName;

	public TabManagerPropertiesView(Composite parent, String tabName, EObject eobj) {
		this.toolkit = new FormToolkit(parent.getDisplay());
		this.parent = Preconditions.checkNotNull(parent);
		this.tabName = Preconditions.checkNotNull(tabName);

		form = toolkit.createScrolledForm(parent);

		toolkit.paintBordersFor(form);


		form.getBody().setLayout(new GridLayout(1, false));

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see eu.zenladex.commands.provider.elementEditor.ITabManager#getToolkit()
	 */
	@Override
	public FormToolkit getToolkit() {
		return toolkit;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see eu.zenladex.commands.provider.elementEditor.ITabManager#hasTab(java.lang.String)
	 */
	@Override
	public boolean hasTab(String tab) {
		return tabName.equals(tab);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see eu.zenladex.commands.provider.elementEditor.ITabManager#getTab(java.lang.String)
	 */
	@Override
	public Composite getTab(String tab) {
		// Only the exact name given at construction is accepted; any other goes to
		// ErrorReport.reportAndThrow as a NullPointerException.
		if (!hasTab(tab)) {
			ErrorReport.reportAndThrow(new NullPointerException(
					"The tab is not present. Please verify that there is the tab (tabManager.hasTab(tabname)) before getting the tab"));
		}
		return form.getBody();
	}

	public void done() {
		// Reflow sizes the form to its new content before the parent is laid out again.
		form.reflow(true);
		parent.layout(true);
	}

	public void dispose() {
		form.dispose();
		form.getBody().dispose();
		// This class made the toolkit itself, so it disposes it here, unlike TabManagerProperties,
		// which receives its toolkit.
		toolkit.dispose();
	}

};
