/*
 * Provides a single wizard page that hosts an element editor. It looks up an
 * IElementEditorProvider for the element in the shared adapter factory and lets it build its SWT
 * controls into a TabManagerWizard. All of those controls bind through one BindingManager, which
 * the constructor creates through an overridable factory method that the nested pedantic subclass
 * replaces. The page is registered with that manager for validation, and the manager is disposed
 * together with the page.
 */
package eu.zenladex.commands.provider.elementEditor.wizard;

import eu.zenladex.commands.provider.IElementEditorProvider;
import eu.zenladex.commands.provider.elementEditor.BindingManager;
import eu.zenladex.commands.provider.util.DefaultAdapterFactory;
import eu.zenladex.utils.ErrorReport;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class WizardEditorPage<T extends EObject> extends WizardPage {
	public static final String PAGE_NAME = WizardEditorPage.class.getName();

	/**
	 * Page whose binding manager uses pedantic validation.
	 */
	public static class WithPedanticValidation<T extends EObject> extends WizardEditorPage<T> {
		public WithPedanticValidation( final boolean creationPage, final TransactionalEditingDomain editingDomain,
				final T elem ) {
			super(creationPage, editingDomain, elem);
		}

		@Override
		protected BindingManager createBindingManager( final TransactionalEditingDomain editingDomain, final T elem ) {
			return new BindingManager.Pedantic(editingDomain, elem);
		}

	}

	protected final T elem;
	protected final BindingManager bindingManager;

	public WizardEditorPage( final boolean creationPage, final TransactionalEditingDomain editingDomain, final T elem ) {
		super(PAGE_NAME);
		this.elem = elem;
		// This overridable method runs from the superclass constructor, so an override must rely
		// only on its parameters and not on its own subclass fields.
		this.bindingManager = createBindingManager(editingDomain, elem);

		final String typeName = DefaultAdapterFactory.getTypeName(elem);
		// For example, a creation page gives "Create a " followed by the type name, which becomes
		// both the title and the description.
		final String message = (creationPage ? "Create a " : "Edit ") + typeName;

		setTitle(message);
		setDescription(message);
	}

	protected BindingManager createBindingManager( final TransactionalEditingDomain editingDomain, final T elem ) {
		return new BindingManager(editingDomain, elem);
	}

	public T getElement() {
		return this.elem;
	}

	@Override
	public void createControl( final Composite parent ) {
		final Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout());
		// The control is set before the provider lookup, so the page still has a control when the
		// lookup fails and the method returns early.
		setControl(container);

		final IElementEditorProvider editor = (IElementEditorProvider) DefaultAdapterFactory.adapterFactory
				.adapt(this.elem, IElementEditorProvider.class);
		// Without a provider the page stays empty, and it is never registered as a validation
		// listener.
		if (editor == null) {
			ErrorReport.report("Cannot find IElementEditorProvider in the adapterFactory");
			return;
		}
		final TabManagerWizard tabManager = new TabManagerWizard(container, this.bindingManager);

		// Exceptions from the editor are reported rather than thrown, so tabManager.done() and the
		// listener registration still run on a partially built editor.
		try {
			editor.createSwtEditor(tabManager, this.bindingManager, this.elem);
		} catch (final Exception e) {
			ErrorReport.report(e);
		}
		tabManager.done();
		this.bindingManager.addWizardPageValidationListener(this);
	}

	@Override
	public void dispose() {
		this.bindingManager.dispose();
		super.dispose();
	}

}
