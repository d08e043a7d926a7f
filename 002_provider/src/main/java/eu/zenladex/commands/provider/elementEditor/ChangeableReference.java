/*
 * Builds a form section for picking one of a fixed set of EObjects and editing the picked one in
 * place. build lays out a read-only combo through createCombo, then createPanels adds a stacked
 * area and subscribes to the combo's selection observable, which build also returns. On each
 * selection change the listener shows a per-object editor panel, creating it and its
 * BindingManager on the first visit and handing the manager to the chain for disposal. The
 * validation listener stays attached only to the manager of the object currently shown.
 */
package eu.zenladex.commands.provider.elementEditor;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import eu.zenladex.commands.provider.IInnerElementEditorProvider;
import eu.zenladex.commands.provider.util.DefaultAdapterFactory;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.JavaUtils;

import java.util.Map;

import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Utility class to create an editor widget for a changeable reference feature. It add a combo to choose the referenced element, and a group with all editable field of the selected element.
 */
public class ChangeableReference {
    private static final String NONE_LABEL = "None";
    
    public interface ValidationListener {
        void setValidationStatus(IStatus status);
    }
    
    /**
     * The combo is created before createPanels because the panel listener subscribes to its
     * selection observable; that observable yields an option EObject or NONE_OBJECT, and the
     * listener maps NONE_OBJECT to the empty panel.
     */
    public static IObservableValue build(final IDisposableChain chain, final Iterable<? extends EObject> options, final Function<EObject, String> fnc, final FormToolkit toolkit, final TransactionalEditingDomain editingDomain, final Composite parent,
            final IChangeListener validationListener) {
        final Composite main = toolkit.createComposite(parent);
        main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        main.setLayout(new GridLayout());
        
        toolkit.adapt(main);
        toolkit.paintBordersFor(main);
        
        final EObject[] optionsArray = Iterables.toArray(options, EObject.class);
        // Combo creation
        final IObservableValue selection = createCombo(toolkit, main, optionsArray, fnc);
        
        // Panels creation
        createPanels(chain, toolkit, parent, editingDomain, selection, validationListener);
        
        return selection;
    }
    
    /**
     * Sentinel for the "no element" entry, compared with ==, so no EObject can match it; the label
     * provider shows it as NONE_LABEL.
     */
    private final static Object NONE_OBJECT = new Object();
    
    private static IObservableValue createCombo(final FormToolkit toolkit, final Composite parent, final EObject[] options, final Function<EObject, String> fnc) {
        final CCombo combo = new CCombo(parent, SWT.READ_ONLY | SWT.BORDER);
        toolkit.adapt(combo);
        toolkit.paintBordersFor(combo);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        final ComboViewer comboViewer = new ComboViewer(combo);
        comboViewer.setContentProvider(ArrayContentProvider.getInstance());
        comboViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(final Object element) {
                if (element == NONE_OBJECT) {
                    return NONE_LABEL;
                }
                return fnc.apply((EObject) element);
            }
        });
        // Preselecting NONE_OBJECT happens before createPanels attaches its listener, so it builds
        // no panel and the empty panel stays on top.
        comboViewer.setInput(JavaUtils.replaceNulls(options, NONE_OBJECT));
        comboViewer.setSelection(new StructuredSelection(NONE_OBJECT));
        
        return ViewersObservables.observeSingleSelection(comboViewer);
    }
    
    protected static void createPanels(final IDisposableChain chain, final FormToolkit toolkit, final Composite parent, final TransactionalEditingDomain editingDomain, final IObservableValue selection,
            final IChangeListener validationListener) {
        // Panels creation
        final Composite composite = toolkit.createComposite(parent);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Example: a visible panel of 200x120 with margins of 5 gives 210x130, however large the
        // hidden panels are; a hint other than SWT.DEFAULT replaces that dimension outright.
        final StackLayout compositeStack = new StackLayout() {
            // Size the stack after the visible control only
            @Override
            protected Point computeSize(final Composite composite, final int wHint, final int hHint, final boolean flushCache) {
                if (topControl == null) {
                    return super.computeSize(composite, wHint, hHint, flushCache);
                }
                final Point size = topControl.computeSize(wHint, hHint, flushCache);
                int width = size.x + 2 * marginWidth;
                int height = size.y + 2 * marginHeight;
                if (wHint != SWT.DEFAULT) {
                    width = wHint;
                }
                if (hHint != SWT.DEFAULT) {
                    height = hHint;
                }
                return new Point(width, height);
            }
        };
        composite.setLayout(compositeStack);
        
        // Keyed by object identity; the null key holds the empty panel shown for NONE_OBJECT, so
        // choosing it never builds an editor.
        final Map<EObject, Composite> panels = Maps.newIdentityHashMap();
        final Composite noneComposite = toolkit.createComposite(composite);
        panels.put(null, noneComposite);
        compositeStack.topControl = noneComposite;
        parent.layout();
        // Holds a manager only for objects whose editor provider was found; for null or an object
        // without a provider the lookup gives null, and no validation listener is attached.
        final Map<EObject, BindingManager> bindingManagers = Maps.newHashMap();
        selection.addValueChangeListener(new IValueChangeListener() {
            // The manager the validation listener is attached to now, kept so it can be detached
            // on the next change.
            private BindingManager curBinding = null;
            
            @Override
            public void handleValueChange(final ValueChangeEvent event) {
                // Anything that is not an EObject, NONE_OBJECT included, maps to null and so to
                // the empty panel.
                final EObject value = event.getObservableValue().getValue() instanceof EObject ? (EObject) event.getObservableValue().getValue() : null;
                Composite c = panels.get(value);
                // First visit to this object: its panel is cached even when no editor provider
                // exists, so the error is reported once and later visits show the same empty
                // panel.
                if (c == null) {
                    c = toolkit.createComposite(composite);
                    c.setLayout(new GridLayout(1, false));
                    panels.put(value, c);
                    final IInnerElementEditorProvider elementEditor = (IInnerElementEditorProvider) DefaultAdapterFactory.adapterFactory.adapt(value, IInnerElementEditorProvider.class);
                    if (elementEditor != null) {
                        final BindingManager bindings = new BindingManager(editingDomain, value);
                        chain.addElementToDispose(bindings);
                        bindingManagers.put(value, bindings);
                        elementEditor.createSwtEditor(toolkit, c, bindings, value);
                    } else {
                        ErrorReport.report("No IInnerElementEditorProvider for " + value);
                    }
                }
                
                // Moving the listener ties validation reports to the visible object; without the
                // removal a hidden object's status would still reach it.
                if (curBinding != null) {
                    curBinding.removeValidationStatusListener(validationListener);
                }
                
                curBinding = bindingManagers.get(value);
                
                if (curBinding != null) {
                    curBinding.addValidationStatusListener(validationListener);
                }
                
                compositeStack.topControl = c;
                // The parent is laid out too, because the stack's computed size follows the new
                // top panel.
                parent.layout(true);
                composite.layout(true);
            }
        });
    }
}
