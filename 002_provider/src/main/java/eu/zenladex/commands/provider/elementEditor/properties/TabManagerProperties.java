/*
 * Builds a one-tab scrolled form for editing one EObject, tied to a BindingManager made from that
 * object's editing domain. The constructor creates the form, adds a Reset toolbar action that
 * calls the manager's reset, and registers a validation listener that shows each status as the
 * form's header message. Callers fill the body returned by getTab, then call done() to lay it out.
 * The toolkit comes from the caller and is not disposed here.
 */
package eu.zenladex.commands.provider.elementEditor.properties;

import com.google.common.base.Preconditions;

import eu.zenladex.commands.provider.elementEditor.BindingManager;
import eu.zenladex.commands.provider.elementEditor.ITabManager;
import eu.zenladex.commands.provider.util.ImgCommands;
import eu.zenladex.utils.ErrorReport;

import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class TabManagerProperties implements ITabManager {
	private final FormToolkit toolkit;
	private final Composite parent;
	private final ScrolledForm form;
	private final String tabName;
	private final BindingManager bindingManager;

	public TabManagerProperties(FormToolkit toolkit, Composite parent, String tabName, EObject eobj) {
		this.toolkit = Preconditions.checkNotNull(toolkit);
		this.parent = Preconditions.checkNotNull(parent);
		this.tabName = Preconditions.checkNotNull(tabName);
		// TransactionUtil.getEditingDomain(eobj) gives the bindings the editing domain that owns
		// eobj.
		bindingManager = new BindingManager(TransactionUtil.getEditingDomain(eobj), eobj);
		form = toolkit.createScrolledForm(parent);

		toolkit.paintBordersFor(form);

		Action action = new Action("Reset", ImgCommands.RESET.getImageDescriptor()) {
			@Override
			public void run() {
				bindingManager.reset();
			}
		};
		// When there is something to reset, the action's enabled property follows the binding
		// manager's modifiable value; otherwise Reset stays disabled for the form's whole life.
		if (bindingManager.hasSomethingToReset()) {
			bindingManager.bindValue(PojoObservables.observeValue(action, "enabled"), bindingManager.getModifiable());
		} else {
			action.setEnabled(false);
		}

		form.getToolBarManager().add(action);
		// update(true) forces the toolbar to rebuild now, so the Reset action shows at once.
		form.getToolBarManager().update(true);

		form.getBody().setLayout(new GridLayout(1, false));

		bindingManager.addValidationStatusListener(new IChangeListener() {

			@Override
			public void handleChange(ChangeEvent event) {
				// The listener can still fire after the form or its body is disposed; such events
				// are reported and dropped instead of touching a disposed widget.
				if (form.isDisposed()) {
					ErrorReport.reportWithStack("The form is disposed!");
					return;
				}
				if (form.getBody().isDisposed()) {
					ErrorReport.reportWithStack("The form is disposed!");
					return;
				}
				try {
					// OK clears the message, and ERROR, WARNING and INFO map to the matching
					// IMessageProvider type. Any other severity, e.g. CANCEL, is only reported and
					// leaves the previous message in place.
					IStatus status = (IStatus) ((IObservableValue) event.getObservable()).getValue();
					if (status.isOK()) {
						form.setMessage("", IMessageProvider.NONE);
					} else if (status.getSeverity() == IStatus.ERROR) {
						form.setMessage(status.getMessage(), IMessageProvider.ERROR);
					} else if (status.getSeverity() == IStatus.WARNING) {
						form.setMessage(status.getMessage(), IMessageProvider.WARNING);
					} else if (status.getSeverity() == IStatus.INFO) {
						form.setMessage(status.getMessage(), IMessageProvider.INFORMATION);
					} else {
						ErrorReport.report("Unknown severity: " + status.getSeverity() + " " + status);
					}
				} catch (SWTException e) {
					ErrorReport.report(e.getMessage());
				}
			}
		});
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
		// Only the exact name given at construction counts; any other goes to
		// ErrorReport.reportAndThrow as a NullPointerException.
		if (!hasTab(tab)) {
			ErrorReport.reportAndThrow(new NullPointerException(
					"The tab is not present. Please verify that there is the tab (tabManager.hasTab(tabname)) before getting the tab"));
		}
		return form.getBody();
	}

	public BindingManager getBindingManager() {
		return bindingManager;
	}

	public void done() {
		// Reflow recomputes the form's content size after widgets were added, then the parent is
		// laid out so the form gets its new space.
		form.reflow(true);
		parent.layout(true);
	}

	public void setTitle(String title) {
		form.setText(title);
	}

	public void dispose() {
		bindingManager.dispose();
		form.dispose();
		form.getBody().dispose();
	}

};
