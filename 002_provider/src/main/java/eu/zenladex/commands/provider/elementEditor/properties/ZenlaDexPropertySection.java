package eu.zenladex.commands.provider.elementEditor.properties;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.provider.util.DefaultAdapterFactory;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.swt.widgets.Composite;

public abstract class ZenlaDexPropertySection {
	protected final AdapterFactory adapterFactory;
	protected final String tabName;
	private Command currentCmd = null;

	private Composite parent;

	private TabManagerProperties tabManager = null;


	protected ZenlaDexPropertySection(AdapterFactory adapterFactory, String tabName) {
		this.adapterFactory = adapterFactory;
		this.tabName = tabName;
	}

	/**
	 * Uses the shared default adapter factory.
	 */
	protected ZenlaDexPropertySection(String tabName) {
		this(DefaultAdapterFactory.adapterFactory, tabName);
	}

	/**
	 * Drops the cached command and disposes the tab manager, nulling it so a second call does
	 * nothing.
	 */
	public void clear() {
		currentCmd = null;
		if (tabManager != null) {
			tabManager.dispose();
			tabManager = null;
		}

	}

}
