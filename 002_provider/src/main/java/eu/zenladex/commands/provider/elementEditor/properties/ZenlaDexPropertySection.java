/*
 * Property-view section that shows one command at a time. createControls stores the parent
 * composite and makes a toolkit. Each setCommand then disposes the previous tab and builds a new
 * TabManagerProperties, which the command's IElementEditorProvider fills. The provider is found
 * through the adapter factory. createControls must run before any non-null setCommand, because the
 * parent and the toolkit come from it.
 */
package eu.zenladex.commands.provider.elementEditor.properties;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.provider.IElementEditorProvider;
import eu.zenladex.commands.provider.util.DefaultAdapterFactory;
import eu.zenladex.utils.ErrorReport;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class ZenlaDexPropertySection {
	protected final AdapterFactory adapterFactory;
	protected final String tabName;
	private Command currentCmd = null;

	private Composite parent;
	private FormToolkit toolkit;

	private TabManagerProperties tabManager = null;


	protected ZenlaDexPropertySection(AdapterFactory adapterFactory, String tabName) {
		this.adapterFactory = adapterFactory;
		this.tabName = tabName;
	}

	protected ZenlaDexPropertySection(String tabName) {
		this(DefaultAdapterFactory.adapterFactory, tabName);
	}

	/**
	 * Called once by the host's property view with the composite that holds the tab.
	 */
	public void createControls(Composite parent) {
		this.parent = parent;
		this.toolkit = new FormToolkit(parent.getDisplay());
	}

	/**
	 * Shows the command's tab, built through its IElementEditorProvider; null clears it.
	 */
	public void setCommand(Command cmd) {
		// Passing the same command again, null included, does nothing, so the tab is not rebuilt.
		if (cmd == currentCmd) {
			return;
		}
		clear();
		currentCmd = cmd;
		if (cmd == null) {
			return;
		}
		final IElementEditorProvider editor = (IElementEditorProvider) adapterFactory.adapt(cmd, IElementEditorProvider.class);
		// With no provider the command still stays current, so repeating the same call neither
		// rebuilds nor reports again.
		if (editor == null) {
			ErrorReport.report("Cannot find IElementEditorProvider in the adapterFactory");
			return;
		}
		tabManager = new TabManagerProperties(toolkit, parent, tabName, cmd);
		try {
			editor.createSwtEditor(tabManager, tabManager.getBindingManager(), cmd);
		} catch (final Exception e) {
			ErrorReport.report(e);
		}
		tabManager.done();
	}

	public void clear() {
		currentCmd = null;
		if (tabManager != null) {
			tabManager.dispose();
			tabManager = null;
		}

	}

}
