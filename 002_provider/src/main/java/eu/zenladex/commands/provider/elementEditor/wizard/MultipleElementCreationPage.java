/*
 * Builds a wizard page that edits one prototype element and asks how many copies of it to create,
 * validating the name those copies derive from it. createControl lays out a spinner for the count,
 * then embeds the element's own editor, obtained from the adapter factory, in tabs managed by
 * TabManagerWizard. A nested validation provider watches the element's name and the spinner value.
 * It rejects names that fail the name pattern and names whose numbered variants already exist in
 * the model resource. Once that provider exists, the binding manager's page-completion check
 * consults it, so the page stays incomplete while the name is invalid.
 */
package eu.zenladex.commands.provider.elementEditor.wizard;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.NamedElement;
import eu.zenladex.commands.Referrable;
import eu.zenladex.commands.provider.IElementEditorProvider;
import eu.zenladex.commands.provider.elementEditor.BindingManager;
import eu.zenladex.commands.provider.util.DefaultAdapterFactory;
import eu.zenladex.commands.util.CommandsUtils;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;

import org.eclipse.core.databinding.ValidationStatusProvider;
import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.Observables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.databinding.EMFObservables;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

class MultipleElementCreationPage<T extends Referrable & NamedElement> extends WizardPage {

    protected final BindingManager bindingManager;

    private final String typeName;
    protected final T elem;

    private Spinner multiplicity;
    private Resource modelResource;
    private MultipleNameValidationProvider nameValidation;

    /**
     * Produces a validation status from two observables, the element name as model and the spinner
     * count as target; the shared listener re-runs update whenever either changes.
     */
    static final class MultipleNameValidationProvider extends ValidationStatusProvider {

        private final Resource resource;
        private final IObservableValue name;
        private final IObservableValue multiplicity;
        private final WritableValue validationStatus = new WritableValue(Status.OK_STATUS,
                IStatus.class);
        private final IObservableList targets;
        private final IObservableList models;

        private final IChangeListener listener = new IChangeListener() {
            @Override
            public void handleChange(final ChangeEvent event) {
                update();
            }
        };

        public MultipleNameValidationProvider(final Resource resource, final IObservableValue name,
                final IObservableValue multiplicity) {

            this.resource = resource;
            this.name = name;
            this.multiplicity = multiplicity;
            // Single-element lists report the spinner as the validation target and the name as the
            // validated model.
            this.targets = Observables.staticObservableList(ImmutableList.of(multiplicity));
            this.models = Observables.staticObservableList(ImmutableList.of(name));

            name.addChangeListener(listener);
            multiplicity.addChangeListener(listener);

            // Runs once at construction so the status reflects the initial name and count before
            // any change event arrives.
            update();
        }

        protected void update() {
            final String nameValue = Strings.nullToEmpty((String) name.getValue());
            final Integer multiplicityValue = (Integer) multiplicity.getValue();

            // A null name is matched as an empty string; a name failing the pattern sets an error
            // and skips the duplicate check below.
            if (!JavaUtils.nameValidator.matcher(nameValue).matches()) {
                validationStatus.setValue(ValidationStatus.error("Command \"" + nameValue
                        + "\" has an invalid name."));
                return;
            }

            // Checks each name the wizard will generate: for name cmd and count 3 it looks up
            // cmd_1, cmd_2 and cmd_3 in the resource and reports the first one that already
            // exists.
            for (int i = 1; i <= multiplicityValue; i++) {
                if (CommandsUtils.getElementByID(resource, nameValue + "_" + i) != null) {
                    validationStatus.setValue(ValidationStatus.error("Already exist a command with name \""
                            + nameValue + "_" + i + "\""));
                    return;
                }
            }

            validationStatus.setValue(Status.OK_STATUS); // no errors
        }

        /**
         * Detaches the listener from both observables so later changes no longer trigger update.
         */
        @Override
        public void dispose() {
            super.dispose();
            name.removeChangeListener(listener);
            multiplicity.removeChangeListener(listener);
        }

        @Override
        public IObservableValue getValidationStatus() {
            return validationStatus;
        }

        @Override
        public IObservableList getTargets() {
            return targets;
        }

        @Override
        public IObservableList getModels() {
            return models;
        }

    }

    public MultipleElementCreationPage(final Resource modelResource,
            final TransactionalEditingDomain editingDomain, final T element, final String typeName) {
        super("Create " + typeName);

        this.modelResource = modelResource;
        this.elem = element;
        this.typeName = typeName;
        this.bindingManager = new BindingManager(editingDomain, element) {
            @Override
            protected boolean isPageComplete(final Diagnostic diagnostic) {

                // nameValidation is assigned only at the end of createControl; until then
                // completion rests on the diagnostic check alone.
                if (nameValidation != null) {
                    if (!((IStatus) nameValidation.getValidationStatus().getValue()).isOK()) {
                        return false;
                    }
                }

                return super.isPageComplete(diagnostic);
            }
        };
    }

    /**
     * Reads the spinner widget directly, so it can only be called after createControl has built
     * it.
     */
    public int getMultiplicity() {
        return this.multiplicity.getSelection();
    }

    @Override
    public void createControl(final Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());
        setControl(container);

        final Composite sizeComposite = new Composite(container, SWT.NONE);
        sizeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        sizeComposite.setLayout(new GridLayout(2, false));

        final Label lbl = new Label(sizeComposite, SWT.NONE);
        lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        lbl.setText("Please provide multiplicity (i.e. number of " + typeName + ") to be created:");

        this.multiplicity = new Spinner(sizeComposite, SWT.WRAP | SWT.BORDER);
        multiplicity.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        // Starts at 1 and allows 1 to 1000 with no decimal digits, a step of 1 and a page step of
        // 10; the four-character text limit fits the largest value, 1000.
        multiplicity.setValues(1, 1, 1000, 0, 1, 10);
        multiplicity.setTextLimit(4);

        final Composite editorComposite = new Composite(container, SWT.NONE);
        editorComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        editorComposite.setLayout(new FillLayout());

        final IElementEditorProvider editor = (IElementEditorProvider) DefaultAdapterFactory.adapterFactory
                .adapt(elem, IElementEditorProvider.class);

        // Without an editor provider the page shows only the count spinner, and the editor tabs,
        // name validation and binding setup below are skipped.
        if (editor == null) {
            ErrorReport.report("Cannot find IElementEditorProvider in the adapterFactory");
            return;
        }

        final TabManagerWizard tabManager = new TabManagerWizard(editorComposite, bindingManager);
        // An editor failure is reported rather than thrown, and done still runs so any tabs
        // already created get laid out.
        try {
            editor.createSwtEditor(tabManager, this.bindingManager, elem);
        } catch (final Exception e) {
            ErrorReport.report(e);
        }
        tabManager.done();

        bindingManager.addWizardPageValidationListener(this);

        // The name is observed on the prototype element itself, so edits made in the embedded
        // editor feed the validation directly.
        final IObservableValue observeName = EMFObservables.observeValue(elem,
                CommandsPackage.Literals.NAMED_ELEMENT__NAME);
        final IObservableValue observeMultiplicity = SWTObservables.observeSelection(multiplicity);

        nameValidation = new MultipleNameValidationProvider(modelResource, observeName,
                observeMultiplicity);
        // Adding the provider to the binding context makes its status part of the context's
        // validation.
        bindingManager.getBindingContext().addValidationStatusProvider(nameValidation);
    }

    @Override
    public void dispose() {
        // The binding manager is disposed before the page's own controls.
        bindingManager.dispose();
        super.dispose();
    }
}
