/*
 * Builds a form editor for one EAttribute of an EMF element, shown as two side-by-side lists of
 * named elements with a button column, and keeps the attribute's text in the bean property value.
 * build first ties value to the element's feature with conversion strategies chosen by the
 * attribute's type, then createEditor lays out the lists, whose contents and buttons subclasses
 * supply. The two lists' selection listeners leave at most one list selected and publish it as the
 * selection property. Both properties fire through a PropertyChangeSupport so bean observables can
 * follow them. Advanced adds a checkbox that shows a read-only text of value.
 */
package eu.zenladex.commands.provider.elementEditor;

import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.gui.utils.databindings.DoubleToStringConverter;
import eu.zenladex.gui.utils.databindings.IntegerToStringConverter;
import eu.zenladex.gui.utils.databindings.StringToDoubleValidator;
import eu.zenladex.gui.utils.databindings.StringToIntegerValidator;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.model.IModelObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.databinding.edit.EMFEditObservables;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Subclasses provide the left and right observable lists and the buttons. The add and remove
 * listener methods below let the value and selection properties be observed as JavaBeans
 * properties.
 */
public abstract class EditorTextWithTwoReferenceList extends Editor<EAttribute> implements IModelObject {

	/**
	 * The height hint of each list; with MINIMUM_WIDTH as its minimum width, each list is at least
	 * 125 by 125 pixels.
	 */
	protected static final int MINIMUM_HEIGHT = 125;

	/**
	 * Appends a row below the lists: an Advanced checkbox in the third column under the button
	 * composite, then a read-only text across the two list columns with a button composite beside
	 * it. The checkbox state controls the text's visibility and is handed to
	 * createAdvancedButtons.
	 */
	public static abstract class Advanced extends EditorTextWithTwoReferenceList {

		/**
		 * The text created by createAdvancedText; stays null until createEditor has run.
		 */
		protected Text text;

		public Advanced(ResourceLocator resourceLocator, EObject elem,
				EAttribute feature) {
			super(resourceLocator, elem, feature);
		}

		@Override
		protected Control createEditor(FormToolkit toolkit, Composite parent,
				BindingManager bindings) {
			// In the base grid the lists span rows one and two and the button composite sits in
			// row one, column three. The checkbox therefore lands in row two, column three, and
			// the text and advanced composite fill row three.
			Composite comp = (Composite) super.createEditor(toolkit, parent, bindings);

			Button advancedBtn = toolkit.createButton(comp, "Advanced", SWT.CHECK);
			advancedBtn.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, true, 1, 1));
			// Observes whether the checkbox is checked. The text's visibility binding and the
			// subclass's buttons share it, so unchecking hides the text and the buttons can follow
			// the same state.
			IObservableValue observeAdvanced = SWTObservables.observeSelection(advancedBtn);

			text = createAdvancedText(toolkit, comp, bindings, observeAdvanced);

			Composite advancedBtnComp = toolkit.createComposite(comp, SWT.NONE);
			advancedBtnComp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
			GridLayout advancedBtnLayout = new GridLayout(4, false);
			// Same margin cancelling as the outer grid; the four columns hold the subclass's
			// advanced buttons.
			advancedBtnLayout.marginBottom = -5;
			advancedBtnLayout.marginLeft = -5;
			advancedBtnLayout.marginTop = -5;
			advancedBtnLayout.marginRight = -5;
			advancedBtnComp.setLayout(advancedBtnLayout);

			createAdvancedButtons(toolkit, advancedBtnComp, bindings, observeAdvanced);

			return comp;
		}

		/**
		 * Creates a text that spans both list columns, mirrors the value bean property and is
		 * visible only while enabled is true. Users cannot type into it because it is not
		 * editable. The returned control is stored in text.
		 */
		protected Text createAdvancedText(FormToolkit toolkit, Composite parent,
				BindingManager bindings, IObservableValue enabled) {
			Text text = toolkit.createText(parent, "");
			text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			text.setEditable(false);
			bindControlEnabled(bindings, text);
			bindings.bindValue(
					SWTObservables.observeText(text, SWT.Modify),
					BeansObservables.observeValue(this, "value"));
			bindings.bindValue(
					SWTObservables.observeVisible(text), enabled);
			return text;
		}

		/**
		 * Subclasses fill advancedBtnComp, a four-column grid beside the text, and may bind their
		 * buttons to observeAdvanced.
		 */
		protected abstract void createAdvancedButtons(
				FormToolkit toolkit, Composite advancedBtnComp,
				BindingManager bindings, IObservableValue observeAdvanced);

	}

	/**
	 * Text form of the edited feature. The binding made in build keeps it in step with the model,
	 * and the Advanced text displays it.
	 */
	private String value;

	public void setValue(String value) {
		String old = this.value;
		this.value = value;
		// PropertyChangeSupport drops the event when old and new are equal and non-null, so
		// setting "5" twice notifies listeners once.
		firePropertyChange("value", old, value);
	}

	public String getValue() {
		return value;
	}

	/**
	 * Selection of the list last chosen, or StructuredSelection.EMPTY once both lists are empty;
	 * null before any selection event.
	 */
	private ISelection selection;

	public void setSelection(ISelection selection) {
		ISelection old = this.selection;
		this.selection = selection;
		firePropertyChange("selection", old, selection);
	}

	public ISelection getSelection() {
		return selection;
	}

	public EditorTextWithTwoReferenceList(ResourceLocator resourceLocator,
			EObject elem, EAttribute feature) {
		super(resourceLocator, elem, feature);
	}

	/**
	 * Binds value to the element's feature in the editing domain before any widget exists, so the
	 * widgets made by createEditor read the bean property rather than the model.
	 */
	@Override
	public Control build(FormToolkit toolkit, Composite parent,
			BindingManager bindings, ToolBar toolbar) {

		// The strategy for each direction depends on the attribute's instance class:
		// text_binding_text2emf handles text to model and text_binding_emf2text handles model to
		// text.
		bindings.bindValue(BeansObservables.observeValue(this, "value"),
				EMFEditObservables.observeValue(bindings.getEditingDomain(), elem, feature),
				text_binding_text2emf(), text_binding_emf2text());

		return createEditor(toolkit, parent, bindings);
	}

	protected Control createEditor(FormToolkit toolkit,
			Composite parent, BindingManager bindings) {

		// Expects the parent to hold the row's label as its last child, as SectionMultiple creates
		// it just before build. That label is top-aligned and moved down five pixels so it lines
		// up with the tall lists. If the parent had no children, the index would be -1 and the
		// array access would throw.
		Control[] children = parent.getChildren();
		Control label = children[children.length - 1];
		// Any last child that is not a Label keeps its layout.
		if (label instanceof Label) {
			GridData layoutData = new GridData(SWT.RIGHT, SWT.TOP, false, false);
			layoutData.verticalIndent = 5;
			label.setLayoutData(layoutData);
		}

		Composite comp = toolkit.createComposite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		// Negative margins cancel GridLayout's default five-pixel margins, so the nested grid sits
		// flush with the cell that contains it.
		layout.marginBottom = -5;
		layout.marginLeft = -5;
		layout.marginTop = -5;
		layout.marginRight = -5;
		comp.setLayout(layout);
		
		// Each list allows multiple selection and spans two rows, which leaves column three free
		// for the button composite and, in Advanced, the checkbox below it.
		final List listLeft = new List(comp, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		GridData layoutDataLeft = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2);
		layoutDataLeft.minimumWidth = MINIMUM_WIDTH;
		layoutDataLeft.heightHint = EditorTextWithTwoReferenceList.MINIMUM_HEIGHT;
		listLeft.setLayoutData(layoutDataLeft);
		final ListViewer listViewerLeft = new ListViewer(listLeft);
		ObservableListContentProvider listContentProviderLeft = new ObservableListContentProvider();
		listViewerLeft.setContentProvider(listContentProviderLeft);
		// Each label is the element's NamedElement name, observed through the editing domain for
		// every element the content provider knows. A rename therefore updates the label without
		// refreshing the viewer.
		IObservableMap[] observeMapsLeft = EMFEditObservables.observeMaps(bindings.getEditingDomain(), listContentProviderLeft.getKnownElements(), new EStructuralFeature[]{CommandsPackage.Literals.NAMED_ELEMENT__NAME});
		listViewerLeft.setLabelProvider(new ObservableMapLabelProvider(observeMapsLeft));
		// The subclass's list is fetched against the current editing domain, set as the viewer
		// input and also registered with bindings.addModelObserver.
		IObservableList listLeftContent = getObservableListLeft(bindings.getEditingDomain());
		listViewerLeft.setInput(listLeftContent);
		bindings.addModelObserver(listLeftContent);

		final List listRight = new List(comp, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		GridData layoutDataRight = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2);
		layoutDataRight.minimumWidth = MINIMUM_WIDTH;
		layoutDataRight.heightHint = EditorTextWithTwoReferenceList.MINIMUM_HEIGHT;
		listRight.setLayoutData(layoutDataRight);
		final ListViewer listViewerRight = new ListViewer(listRight);
		ObservableListContentProvider listContentProviderRight = new ObservableListContentProvider();
		listViewerRight.setContentProvider(listContentProviderRight);
		IObservableMap[] observeMapsRight = EMFEditObservables.observeMaps(bindings.getEditingDomain(), listContentProviderRight.getKnownElements(), new EStructuralFeature[]{CommandsPackage.Literals.NAMED_ELEMENT__NAME});
		listViewerRight.setLabelProvider(new ObservableMapLabelProvider(observeMapsRight));
		IObservableList listRightContent = getObservableListRight(bindings.getEditingDomain());
		listViewerRight.setInput(listRightContent);
		bindings.addModelObserver(listRightContent);

		// Makes a non-empty left selection the published selection and clears the right list. The
		// early return when only the left is empty protects a choice made on the right. Example:
		// picking on the right clears the left; without that return, this listener would publish
		// the empty left selection and wipe the right one.
		listViewerLeft.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection leftSelection = (IStructuredSelection) listViewerLeft.getSelection();
				IStructuredSelection rightSelection = (IStructuredSelection) listViewerRight.getSelection();
				// Publishes EMPTY only when neither list holds a selection.
				if (leftSelection.isEmpty() && rightSelection.isEmpty()) {
					setSelection(StructuredSelection.EMPTY);
					return;
				}
				if (leftSelection.isEmpty()) {
					return;
				}
				setSelection(leftSelection);
				listViewerRight.setSelection(StructuredSelection.EMPTY);
			}
		});

		// Mirror of the left listener with the lists swapped.
		listViewerRight.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection leftSelection = (IStructuredSelection) listViewerLeft.getSelection();
				IStructuredSelection rightSelection = (IStructuredSelection) listViewerRight.getSelection();
				if (rightSelection.isEmpty() && leftSelection.isEmpty()) {
					setSelection(StructuredSelection.EMPTY);
					return;
				}
				if (rightSelection.isEmpty()) {
					return;
				}
				setSelection(rightSelection);
				listViewerLeft.setSelection(StructuredSelection.EMPTY);
			}
		});

		// Column-three composite for the subclass's buttons; it aligns to the top and uses its own
		// two-column grid.
		Composite btnComp = toolkit.createComposite(comp, SWT.NONE);
		btnComp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
		GridLayout btnLayout = new GridLayout(2, false);
		btnLayout.marginBottom = -5;
		btnLayout.marginLeft = -5;
		btnLayout.marginTop = -5;
		btnLayout.marginRight = -5;
		btnComp.setLayout(btnLayout);

		// Subclasses receive both viewers, so their buttons can act on either list's selection.
		createButtons(toolkit, bindings, btnComp, listViewerLeft, listViewerRight);

		return comp;
	}

	/**
	 * Each method is called once per createEditor with the binding manager's editing domain. The
	 * returned list becomes the viewer input, and its elements are labelled by the NamedElement
	 * name feature.
	 */
	protected abstract IObservableList getObservableListLeft(EditingDomain editingDomain);
	protected abstract IObservableList getObservableListRight(EditingDomain editingDomain);

	protected abstract void createButtons(FormToolkit toolkit,
			BindingManager bindings, Composite advancedBtnComp,
			ListViewer listViewerLeft, ListViewer listViewerRight);

	/**
	 * Chooses the text-to-model strategy from the attribute's Java type. String needs no
	 * conversion and yields null. int or Integer, and double or Double, get validating strategies
	 * built with featureName(). Any other type, such as long, is reported through ErrorReport with
	 * the owning class and feature name, and also yields null.
	 */
	protected UpdateValueStrategy text_binding_text2emf() {
		Class<?> type = feature.getEType().getInstanceClass();

		if (type == String.class)
			return null;

		if (type == int.class || type == Integer.class)
			return StringToIntegerValidator.getStringToIntegerValidatingStrategy(featureName());

		if (type == double.class || type == Double.class)
			return StringToDoubleValidator.getStringToDoubleValidatingStrategy(featureName());

		ErrorReport.report("Unexpected type: " + type + " ( from " + feature.getContainerClass().getName() + "." + feature.getName() + ")");

		return null;
	}

	/**
	 * Model-to-text counterpart with the same type cases, returning converters instead of
	 * validators. The two methods must cover the same types so that both directions of the binding
	 * in build match.
	 */
	protected UpdateValueStrategy text_binding_emf2text() {
		Class<?> type = feature.getEType().getInstanceClass();

		if (type == String.class)
			return null;

		if (type == int.class || type == Integer.class)
			return IntegerToStringConverter.getIntegerToStringStrategy();

		if (type == double.class || type == Double.class)
			return DoubleToStringConverter.getDoubleToStringStrategy();

		ErrorReport.report("Unexpected type: " + type + " ( from " + feature.getContainerClass().getName() + "." + feature.getName() + ")");

		return null;
	}

	/**
	 * Carries the value and selection events. BeansObservables locates the add and remove methods
	 * below by reflection to track these properties.
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	/**
	 * A listener added for a property name hears only that property; listeners added without a
	 * name hear every property.
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	protected void fireIndexedPropertyChange(String propertyName, int index, Object oldValue, Object newValue) {
		changeSupport.fireIndexedPropertyChange(propertyName, index, oldValue, newValue);
	}

	protected void firePropertyChange(PropertyChangeEvent evt) {
		changeSupport.firePropertyChange(evt);
	}

}
