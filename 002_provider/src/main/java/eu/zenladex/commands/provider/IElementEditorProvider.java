package eu.zenladex.commands.provider;

import eu.zenladex.commands.provider.elementEditor.BindingManager;
import eu.zenladex.commands.provider.elementEditor.ITabManager;

import org.eclipse.emf.ecore.EObject;

/**
 * Implemented by item providers that build an element's tabbed editor form, filling only the tabs
 * the manager reports present.
 */
public interface IElementEditorProvider {

	
	/**
	 * Create the swt editor form :
	 * 	- manage the headers of the tabs
	 *  - for each tab manage the sections by import a method to display the section in several tabs OR call back to the superclass...
	 *  - manage the bindings using bindings manager injected...
	 * @param tabManager
	 * @param bm
	 * @param elem
	 */
	public void createSwtEditor(ITabManager tabManager, BindingManager bm, EObject elem);


}
