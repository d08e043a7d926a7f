/*
 * Gives editors the form toolkit and looks up tab composites by name, such as the three TAB_
 * constants; hasTab tests whether a tab exists.
 */
package eu.zenladex.commands.provider.elementEditor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public interface ITabManager {

	public static final String TAB_DEFAULT = "Default";
	public static final String TAB_ADVANCED = "Advanced";
	public static final String TAB_COMMAND = "Command";

	public FormToolkit getToolkit();

	public boolean hasTab(String name);

	public Composite getTab(String name);

}
