/*
 * Presents a containment feature as an observable whose value is an EObject of one of a fixed set
 * of classes, edited through a labelled class combo and a stacked editor panel below it. Picking a
 * class in the combo swaps in a cached or newly created object of that class, fires a value change
 * and refreshes validation; setting the value from outside selects its class in the combo. Both
 * paths end in updateVisiblePanel, which shows one lazily built panel per class and lays out the
 * enclosing form. The values and panels maps, keyed by class identity with null for "None", are
 * the state these paths share.
 */
package eu.zenladex.commands.provider.elementEditor;

import com.google.common.collect.Maps;

import eu.zenladex.commands.provider.IInnerElementEditorProvider;
import eu.zenladex.commands.provider.util.DefaultAdapterFactory;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.core.databinding.observable.value.ValueDiff;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * ObservableValue for an EObject model feature with two way of editing :
 * 
 * <ul>
 * <li>With a combo, to choose between a set of possible classes</li>
 * <li>With a dynamic composite in which edition of the selected elements is performed</li>
 * </ul>
 */
class ComboContainmentObservableValueMulti extends AbstractObservableValue {
    
    private static final String NONE_LABEL = "None";
    /**
     * Sentinel for the "None" entry, compared by identity and mapped to a null class everywhere.
     */
    private final static Object NONE_OBJECT = new Object();
    
    private final FormToolkit toolkit;
    private final BindingManager bindings;
    private final ComboViewer comboViewer;
    
    private final Composite composite;
    private final StackLayout compositeStack;
    /**
     * Current observable value; null while "None" is chosen.
     */
    private EObject value = null;
    private final EClass[] classes;
    /**
     * Last object seen per class, so switching away and back restores that object instead of
     * creating another.
     */
    private final Map<EClass, EObject> values = Maps.newIdentityHashMap();
    /**
     * One panel per class, built around the object current when that class is first shown; the
     * null key holds the empty panel.
     */
    private final Map<EClass, Composite> panels = Maps.newIdentityHashMap();
    
    /**
     * Laid out and reflowed on each panel switch so the form's rows and scrolling follow the new
     * panel height.
     */
    private final ScrolledForm rootComposite;
    
    /**
     * Create a new ComboContainmentObservableValueMulti
     * 
     * @param comboLabel
     *            the label displayed NEXT to the combo
     * @param toolkit
     *            the FormToolkit in which the observable is created
     * @param parent
     *            the SWT composite in which the observable is created
     * @param bindings
     *            used to modify the model
     * @param classes
     *            the different types which can be put inside the model feature
     */
    ComboContainmentObservableValueMulti(final String comboLabel, final FormToolkit toolkit, final Composite parent, final BindingManager bindings, final EClass[] classes) {
        this.toolkit = toolkit;
        this.bindings = bindings;
        this.classes = Arrays.copyOf(classes, classes.length);
        // Two columns: label and combo share the first row, and the stack below spans both.
        final GridLayout parentLayout = new GridLayout(2, false);
        parent.setLayout(parentLayout);
        this.comboViewer = createCombo(comboLabel, toolkit, parent, bindings, classes);
        
        // Panels creation
        this.composite = toolkit.createComposite(parent);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        // Example: for a top panel of 300x80 and a width hint of 250, the result is 250 wide and
        // 80 plus twice marginHeight high, so a tall hidden panel does not pad the form.
        this.compositeStack = new StackLayout() {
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
        final Composite noneComposite = toolkit.createComposite(composite);
        panels.put(null, noneComposite);
        compositeStack.topControl = noneComposite;
        
        parent.layout();
        
        // When no ScrolledForm is found, only the stack is relaid out when panels switch.
        this.rootComposite = (ScrolledForm) SwtUtils.getComposite(parent, ScrolledForm.class);
        if (ErrorReport.isEnabled() && rootComposite == null) {
            ErrorReport.reportWithStack("Cannot find the composite responsible of the layout!");
        }
        
        // Also fires when doSetValue selects the combo itself; value is already assigned then, so
        // emfType equals type and the guard makes it a no-op instead of a second value change.
        comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                final Object sel = ((IStructuredSelection) event.getSelection()).getFirstElement();
                final EClass type = (sel == NONE_OBJECT) ? null : (EClass) sel;
                final EClass emfType = getType(value);
                
                if (emfType != type) {
                    final EObject value;
                    // Example: picking A creates a1 and caches it, picking B creates b1, picking A
                    // again returns a1 with its edits kept; "None" creates nothing.
                    if (values.containsKey(type)) {
                        value = values.get(type);
                    } else if (type == null) {
                        value = null;
                    } else {
                        value = type.getEPackage().getEFactoryInstance().create(type);
                        values.put(type, value);
                    }
                    
                    // The old value is captured here, before the field is reassigned below, so
                    // listeners see the previous object.
                    final ValueDiff valueDiff = new ValueDiff() {
                        final Object oldValue = ComboContainmentObservableValueMulti.this.value;
                        final Object newValue = value;
                        
                        @Override
                        public Object getOldValue() {
                            return oldValue;
                        }
                        
                        @Override
                        public Object getNewValue() {
                            return newValue;
                        }
                    };
                    
                    // Must precede updateVisiblePanel, which builds a new panel's editor from this
                    // field.
                    ComboContainmentObservableValueMulti.this.value = value;
                    fireValueChange(valueDiff);
                    // Validation is refreshed only for changes made through the combo; doSetValue
                    // does not call it.
                    bindings.updateValidation();
                    updateVisiblePanel(type);
                }
            }
        });
    }
    
    private static ComboViewer createCombo(final String comboLabel,
            final FormToolkit toolkit,
            final Composite parent,
            final BindingManager bindings,
            final EClass[] classes) {
        final Label label = toolkit.createLabel(parent, comboLabel);
        label.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        
        final CCombo combo = new CCombo(parent, SWT.READ_ONLY | SWT.BORDER);
        toolkit.adapt(combo);
        toolkit.paintBordersFor(combo);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The combo is enabled only while the bindings' modifiable observable allows it.
        bindings.bindValue(SWTObservables.observeEnabled(combo), bindings.getModifiable());
        
        final ComboViewer comboViewer = new ComboViewer(combo);
        comboViewer.setContentProvider(ArrayContentProvider.getInstance());
        comboViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(final Object element) {
                if (element == NONE_OBJECT) {
                    return NONE_LABEL;
                }
                
                if (element instanceof EClass) {
                    // A throwaway instance is created on each label request only to ask
                    // DefaultAdapterFactory for its type name.
                    final EObject obj = EcoreUtil.create((EClass) element);
                    return DefaultAdapterFactory.getTypeName(obj);
                }
                ErrorReport.report("Unknown element type: " + JavaUtils.getClassName(element));
                return super.getText(element);
            }
        });
        comboViewer.setInput(JavaUtils.replaceNulls(classes, NONE_OBJECT));
        comboViewer.setSelection(new StructuredSelection(NONE_OBJECT));
        return comboViewer;
    }
    
    @Override
    public Object getValueType() {
        return null;
    }
    
    @Override
    protected Object doGetValue() {
        return value;
    }
    
    @Override
    protected void doSetValue(final Object pValue) {
        // Any non-EObject clears the value; only a non-null one is reported.
        if (pValue instanceof EObject) {
            this.value = (EObject) pValue;
        } else {
            if (pValue != null) {
                ErrorReport.report("Unexpected value: " + pValue);
            }
            this.value = null;
        }
        // Example: class A shown with a1, then setValue(a2): put returns a1, which differs, so A's
        // panel is disposed and rebuilt around a2. For null, values only ever holds null under the
        // null key, so put returns null and the empty panel is never disposed.
        final EClass type = getType(value);
        // A panel built around another object of this class is dropped, to be built again around
        // this one. The empty panel is shown meanwhile. While the panel is released, its bindings go
        // and the form may be laid out, so layouts of the stack wait until it is gone.
        if (values.put(type, value) != value && panels.containsKey(type)) {
            compositeStack.topControl = panels.get(null);
            composite.setLayoutDeferred(true);
            panels.remove(type).dispose();
            composite.setLayoutDeferred(false);
        }
        // Fires selectionChanged, which finds the class unchanged and does nothing, so this path
        // fires no value change.
        comboViewer.setSelection(new StructuredSelection(type != null ? type : NONE_OBJECT));
        updateVisiblePanel(type);
    }
    
    /**
     * The editor is created for the value current when a class is first shown. Later visits to
     * that class reuse the same panel while its object stays the same. The caller must therefore
     * assign value before calling this.
     */
    private void updateVisiblePanel(final EClass type) {
        // Looked up by class, not by object; a stale panel for a new object of a seen class was
        // already removed by doSetValue.
        Composite c = panels.get(type);
        if (c == null) {
            c = toolkit.createComposite(composite);
            c.setLayout(new GridLayout(1, false));
            panels.put(type, c);
            
            // Only reached for a non-null class, since the empty panel for null is always present,
            // so the provider is asked about a real value.
            final IInnerElementEditorProvider elementEditor = (IInnerElementEditorProvider) DefaultAdapterFactory.adapterFactory.adapt(value, IInnerElementEditorProvider.class);
            if (elementEditor != null) {
                elementEditor.createSwtEditor(toolkit, c, bindings, value);
            } else {
                ErrorReport.report("No IInnerElementEditorProvider for " + value);
            }
        }
        
        compositeStack.topControl = c;
        if (rootComposite != null) {
            rootComposite.layout(true, true);
            rootComposite.reflow(true);
        } else {
            composite.layout(true, true);
        }
    }
    
    /**
     * Maps a value to its EClass or null; with ErrorReport enabled, a class outside classes is
     * reported but still returned.
     */
    private EClass getType(final Object value) {
        final EClass type;
        if (value instanceof EObject) {
            type = ((EObject) value).eClass();
            if (ErrorReport.isEnabled() && !JavaUtils.contains(classes, type)) {
                ErrorReport.report("Invalid option: " + type + " not in " + Arrays.toString(classes));
            }
        } else {
            if (value != null) {
                ErrorReport.report("Unexpected object: " + JavaUtils.getClassName(value));
            }
            type = null;
        }
        return type;
    }
}
