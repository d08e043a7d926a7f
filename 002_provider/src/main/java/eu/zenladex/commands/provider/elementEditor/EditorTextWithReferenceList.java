/*
 * Builds a form editor for one EAttribute of an EMF object, beside a list of named elements and a
 * box of subclass buttons. build() first binds the String bean property "value" to the attribute
 * through the editing domain, converting by the attribute's type. It then calls createEditor to
 * lay out the widgets. The Advanced subclass adds a checkbox-controlled read-only text that shows
 * the same "value". Listeners registered through the property-change methods are told when "value"
 * changes.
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
import org.eclipse.jface.viewers.ListViewer;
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

public abstract class EditorTextWithReferenceList extends Editor<EAttribute> implements IModelObject{
	/**
	 * Adds an "Advanced" checkbox whose selection shows or hides a read-only text of "value" and
	 * is passed to a second row of subclass buttons.
	 */
	public static abstract class Advanced extends EditorTextWithReferenceList {
		/**
		 * Assigned in createEditor; null before it runs.
		 */
		protected Text text;

		public Advanced(ResourceLocator resourceLocator, EObject elem,
				EAttribute feature) {
			super(resourceLocator, elem, feature);
		}

		@Override
		protected Control createEditor(FormToolkit toolkit, Composite parent,
				BindingManager bindings) {
			// The outer two-column grid holds the list in the first column over two rows and the
			// button box in the second column of the first row. So the checkbox lands in the
			// second column of the second row, and the text and advanced button box form a third
			// row.
			Composite comp = (Composite) super.createEditor(toolkit, parent, bindings);
			Button advancedBtn = toolkit.createButton(comp, "Advanced", SWT.CHECK);
			advancedBtn.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, true, 1, 1));
			// Checkbox selection; it drives the text's visibility and is handed to
			// createAdvancedButtons.
			IObservableValue observeAdvanced = SWTObservables.observeSelection(advancedBtn);
			text = createAdvancedText(toolkit, comp, bindings, observeAdvanced);
			Composite advancedBtnComp = toolkit.createComposite(comp);
			advancedBtnComp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
			GridLayout advancedBtnLayout = new GridLayout(4, false);
			// Negative margins cancel GridLayout's default 5-pixel margin width and height, so the
			// box sits flush in its cell.
			advancedBtnLayout.marginBottom = -5;
			advancedBtnLayout.marginLeft = -5;
			advancedBtnLayout.marginTop = -5;
			advancedBtnLayout.marginRight = -5;
			advancedBtnComp.setLayout(advancedBtnLayout);
			createAdvancedButtons(toolkit, advancedBtnComp, bindings, observeAdvanced);
			return comp;
		}

		/**
		 * The text follows "value" on every Modify event and cannot be edited. Since build ties
		 * "value" to the attribute, it shows the attribute as a string, and its visibility is
		 * bound to enabled.
		 */
		protected Text createAdvancedText(FormToolkit toolkit, Composite parent, BindingManager bindings,IObservableValue enabled){
			Text text = toolkit.createText(parent, "");
			bindControlEnabled(bindings, text);


			bindings.bindValue(SWTObservables.observeText(text,SWT.Modify),
					BeansObservables.observeValue(this, "value"));
			text.setEditable(false);
			bindings.bindValue(SWTObservables.observeVisible(text), enabled);
			text.setLayoutData( new GridData(SWT.FILL,SWT.FILL,true,false,1,1));
			return text;
		}
		/**
		 * Hook for the advanced buttons; parent already has a four-column grid and enabled is the
		 * checkbox selection.
		 */
		protected abstract void createAdvancedButtons(FormToolkit toolkit, Composite parent, BindingManager bindings,IObservableValue enabled);
	}


	/**
	 * String form of the attribute: the bean side of the binding made in build.
	 */
	private String value;

	/**
	 * PropertyChangeSupport sends nothing when old and new are equal and non-null, e.g. setting
	 * "3" over "3".
	 */
	public void setValue(String value) {
		String old = this.value;
		this.value = value;
		firePropertyChange("value", old, value);
	}

	public String getValue() {
		return value;
	}

	public EditorTextWithReferenceList(ResourceLocator resourceLocator, EObject elem,EAttribute feature) {
		super(resourceLocator, elem, feature);
	}

	/**
	 * The bean "value" is the target side and the attribute, observed through the editing domain,
	 * the model side. So text2emf supplies the string-to-attribute strategy and emf2text the
	 * reverse; this happens before any widget exists.
	 */
	@Override
	public Control build(FormToolkit toolkit, Composite parent, BindingManager bindings, ToolBar toolbar) {
		bindings.bindValue(BeansObservables.observeValue(EditorTextWithReferenceList.this, "value"), EMFEditObservables.observeValue(bindings.getEditingDomain(), elem,
				feature), text_binding_text2emf(), text_binding_emf2text());
		return createEditor(toolkit, parent, bindings);
	}

	protected static final int MINIMUM_HEIGHT = 125;

	/**
	 * Precondition: parent already holds at least one child, since its last child is taken as this
	 * field's label. A Label is top-aligned with a 5-pixel indent to line up with the list; any
	 * other control is left as is.
	 */
	protected Control createEditor(FormToolkit toolkit, Composite parent,BindingManager bindings) {
		// align the preceding label to the top of the editor
		Control[] children = parent.getChildren();
		Control label = children[children.length - 1];
		if (label instanceof Label) {
			GridData layoutData = new GridData(SWT.RIGHT, SWT.TOP, false, false);
			layoutData.verticalIndent = 5;
			label.setLayoutData(layoutData);
		}
		Composite comp = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout(2, false);
		layout.marginBottom = -5;
		layout.marginLeft = -5;
		layout.marginTop = -5;
		layout.marginRight = -5;
		comp.setLayout(layout);
		List list = new List(comp, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		// One column, two rows, so the button box beside the list takes only the top row.
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2);
		layoutData.minimumWidth = MINIMUM_WIDTH;
		layoutData.heightHint = MINIMUM_HEIGHT;
		list.setLayoutData(layoutData);
		ListViewer listViewer = new ListViewer(list);
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		listViewer.setContentProvider(listContentProvider);
		// Row labels come from each known element's name feature, observed through the editing
		// domain, so a rename updates its row.
		IObservableMap[] observeMaps = EMFEditObservables.observeMaps(bindings.getEditingDomain(), listContentProvider.getKnownElements(),new EStructuralFeature[] {CommandsPackage.Literals.NAMED_ELEMENT__NAME });
		listViewer.setLabelProvider(new ObservableMapLabelProvider(observeMaps));
		IObservableList observeList = getObservableList(bindings.getEditingDomain());
		listViewer.setInput(observeList);
		bindings.addModelObserver(observeList);
		Composite btnComp = toolkit.createComposite(comp);
		btnComp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
		GridLayout btnLayout = new GridLayout(4, false);
		btnLayout.marginBottom = -5;
		btnLayout.marginLeft = -5;
		btnLayout.marginTop = -5;
		btnLayout.marginRight = -5;
		btnComp.setLayout(btnLayout);
		createButtons(toolkit, bindings, btnComp, listViewer);
		return comp;
	}


	/**
	 * Supplies the listed elements; called once per createEditor.
	 */
	protected abstract IObservableList getObservableList(EditingDomain domain);

	protected abstract void createButtons(FormToolkit toolkit,BindingManager bindings, Composite parent, ListViewer listViewer);

	/**
	 * Picks the string-to-attribute strategy by instance class: null for String, validating
	 * strategies given featureName() for int/Integer and double/Double. Any other type gets an
	 * error report and null.
	 */
	protected UpdateValueStrategy text_binding_text2emf() {
		Class<?> type = feature.getEType().getInstanceClass();
		if (type == String.class) {
			return null;
		}
		if (type == int.class || type == Integer.class) {
			return StringToIntegerValidator.getStringToIntegerValidatingStrategy(featureName());
		}
		if (type == double.class || type == Double.class) {
			return StringToDoubleValidator.getStringToDoubleValidatingStrategy(featureName());
		}
		ErrorReport.report("Unexpected type: " + type + " ( from " + feature.getContainerClass().getName() + "." + feature.getName() + ")");
		return null;
	}
	/**
	 * Reverse of text2emf. Since build calls both, an unsupported type is reported twice.
	 */
	protected UpdateValueStrategy text_binding_emf2text() {
		Class<?> type = feature.getEType().getInstanceClass();
		if (type == String.class) {
			return null;
		}
		if (type == int.class || type == Integer.class) {
			return IntegerToStringConverter.getIntegerToStringStrategy();
		}
		if (type == double.class || type == Double.class) {

			return DoubleToStringConverter.getDoubleToStringStrategy();
		}
		ErrorReport.report("Unexpected type: " + type + " ( from " + feature.getContainerClass().getName() + "." + feature.getName() + ")");
		return null;
	}
	/**
	 * Backs the listener methods below, with this as event source.
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(
			this);

	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	protected void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	protected void fireIndexedPropertyChange(String propertyName, int index,
			Object oldValue, Object newValue) {
		changeSupport.fireIndexedPropertyChange(propertyName, index, oldValue,
				newValue);
	}

	protected void firePropertyChange(PropertyChangeEvent event) {
		changeSupport.firePropertyChange(event);
	}

}
