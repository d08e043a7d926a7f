/*
 * Creates a set of numbered copies of a new element in a target list through a single
 * MultipleElementCreationPage. The constructor instantiates the prototype from the EClass and
 * gives it a first name; the page lets the user edit it and choose the count. performFinish then
 * adds the copies to the target and records them, along with a label, for the caller. Cancelling
 * aborts the editing domain's active transaction.
 */
package eu.zenladex.commands.provider.elementEditor.wizard;

import com.google.common.collect.Lists;

import eu.zenladex.commands.NamedElement;
import eu.zenladex.commands.Referrable;
import eu.zenladex.commands.provider.util.CommandsEditUtils;
import eu.zenladex.commands.provider.util.DefaultAdapterFactory;

import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.InternalTransactionalEditingDomain;
import org.eclipse.jface.wizard.Wizard;

public class NewMultipleElementCreationWizard<T extends Referrable & NamedElement> extends Wizard {

    private MultipleElementCreationPage<T> editorPage;
    private final TransactionalEditingDomain editingDomain;
    private final Resource modelResource;
    private final EList<? super T> target;
    private final String typeName;
    private final T elem;

    /**
     * Both stay null until performFinish runs.
     */
    private List<T> elems;
    private String label;

    public NewMultipleElementCreationWizard(final TransactionalEditingDomain editingDomain,
            final Resource modelResource, final EList<? super T> target, final EClass type) {
        this.editingDomain = editingDomain;
        this.modelResource = modelResource;
        this.target = target;

        // The created object is cast to T without a check, so the EClass passed in must produce an
        // instance implementing both Referrable and NamedElement.
        elem = (T) CommandsEditUtils.generateFirstName(EcoreUtil.create(type), null);
        typeName = DefaultAdapterFactory.getTypeName(elem);
        this.setWindowTitle("Create a new set of " + typeName);
    }

    public List<T> getElements() {
        return elems;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public void addPages() {
        editorPage = new MultipleElementCreationPage<T>(modelResource, editingDomain, elem, typeName);
        editorPage.setTitle("Create a new set of " + typeName);
        this.addPage(editorPage);
    }

    @Override
    public boolean performFinish() {
        final int mult = editorPage.getMultiplicity();

        // For 3 copies of a type named Command whose prototype is named foo, the label is "Create
        // 3 Command (foo)".
        label = "Create " + mult + " " + typeName + " (" + elem.getName() + ")";

        elems = Lists.newLinkedList();

        // Each copy is an EcoreUtil copy of the prototype renamed with a 1-based suffix, for
        // example foo_1, foo_2 and foo_3, the same names the page validated; the prototype itself
        // is never added to the target.
        for (int i = 1; i <= mult; i++) {
            final T copy = EcoreUtil.copy(elem);
            copy.setName(elem.getName() + "_" + i);
            target.add(copy);
            elems.add(copy);
        }

        return true;
    }

    @Override
    public boolean performCancel() {
        ((InternalTransactionalEditingDomain) editingDomain).getActiveTransaction().abort(Status.CANCEL_STATUS);
        return true;
    }

}
