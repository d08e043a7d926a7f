package eu.zenladex.commands.provider;

import eu.zenladex.commands.provider.elementEditor.BindingManager;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Callers set the parent composite's layout beforehand, so this can be called again on the same
 * section.
 */
public interface IInnerElementEditorProvider {
	
	/**
	 * create the swt widgets for this section after a kind of section title plus a toolbar on the right for this section
	 * The type of the tab contents is a composite for parent widget...
	 * The layout of this composite should be set OUTSIDE this method to ease recurrent call on same section.
	 */
	public void createSwtEditor(FormToolkit toolkit, Composite tab, BindingManager bm, EObject elem);

}
