/*
 * Builds a form editor for one EAttribute of an EMF object, shown as the String bean property
 * "value" beside a table of named elements and a box of subclass buttons. build() binds "value"
 * through the editing domain with type-based conversion. createEditor then lays out an optional
 * inner editor, the table and the buttons. The table's last column is stretched to fill the width
 * on every resize. An EContentAdapter on a subclass-chosen object passes each model change to
 * notifyTableUpdate until the table is disposed; Advanced adds a checkbox-controlled read-only
 * text of "value" and a second button box.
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
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.databinding.EMFProperties;
import org.eclipse.emf.databinding.edit.EMFEditObservables;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class EditorTextWithReferenceTable extends Editor<EAttribute> implements IModelObject{

	/**
	 * Adds an "Advanced" checkbox whose selection controls a read-only text of "value" and is
	 * passed to createAdvancedButtons.
	 */
	public static abstract class Advanced extends EditorTextWithReferenceTable {
		protected Text text;
		public Advanced(ResourceLocator resourceLocator, EObject elem,
				EAttribute feature) {
			super(resourceLocator, elem, feature);
		}

		@Override
		protected Control createEditor(FormToolkit toolkit, Composite parent,
				BindingManager bindings) {
			// With no inner-editor controls, the three-column grid has the table in the first two
			// columns over two rows and the button box in the third column. So the checkbox fills
			// the third column of the second row, and the text and advanced button box make up the
			// third row.
			Composite comp = (Composite) super.createEditor(toolkit, parent, bindings);
			Button advancedBtn = toolkit.createButton(comp, "Advanced", SWT.CHECK);
			advancedBtn.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, true, 1, 1));
			IObservableValue observeAdvanced = SWTObservables.observeSelection(advancedBtn);
			text = createAdvancedText(toolkit, comp, bindings, observeAdvanced);
			// Replaces the one-column layout data set in createAdvancedText with a two-column
			// span, so the text is as wide as the table above it.
			text.setLayoutData( new GridData(SWT.FILL,SWT.FILL,true,false,2,1));
			Composite advancedBtnComp = toolkit.createComposite(comp);
			advancedBtnComp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
			GridLayout advancedBtnLayout = new GridLayout(4, false);
			// Negative margins cancel GridLayout's default 5-pixel margins, so the box sits flush
			// in its cell.
			advancedBtnLayout.marginBottom = -5;
			advancedBtnLayout.marginLeft = -5;
			advancedBtnLayout.marginTop = -5;
			advancedBtnLayout.marginRight = -5;
			advancedBtnComp.setLayout(advancedBtnLayout);
			createAdvancedButtons(toolkit, advancedBtnComp, bindings, observeAdvanced);
			return comp;
		}

		/**
		 * Follows "value" on every Modify event and cannot be edited; visibility is bound to
		 * enabled, the checkbox selection.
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
		protected abstract void createAdvancedButtons(FormToolkit toolkit, Composite parent, BindingManager bindings,IObservableValue enabled);
	}

	/**
	 * String form of the attribute: the bean side of the binding made in build.
	 */
	private String value;

	/**
	 * PropertyChangeSupport sends nothing when old and new are equal and non-null.
	 */
	public void setValue(String value) {
		String old = this.value;
		this.value = value;
		firePropertyChange("value", old, value);
	}

	public String getValue() {
		return value;
	}

	public EditorTextWithReferenceTable(ResourceLocator resourceLocator, EObject elem,EAttribute feature) {
		super(resourceLocator, elem, feature);
	}

	@Override
	public Control build(FormToolkit toolkit, Composite parent, BindingManager bindings, ToolBar toolbar) {
		// The bean "value" is the target side and the attribute the model side, so text2emf
		// converts strings into the attribute and emf2text back.
		bindings.bindValue(BeansObservables.observeValue(EditorTextWithReferenceTable.this, "value"), EMFEditObservables.observeValue(bindings.getEditingDomain(), elem,
				feature), text_binding_text2emf(), text_binding_emf2text());
		return createEditor(toolkit, parent, bindings);
	}

	protected static final int MINIMUM_HEIGHT = 125;

	/**
	 * Precondition: parent already holds at least one child, since its last child is taken as this
	 * field's label. A Label is top-aligned with a 5-pixel indent; other controls are left alone.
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
		GridLayout layout = new GridLayout(3, false);
		layout.marginBottom = -5;
		layout.marginLeft = -5;
		layout.marginTop = -5;
		layout.marginRight = -5;
		comp.setLayout(layout);
		// Runs before the table is created, so any controls it adds take the first grid cells and
		// push the table and buttons along.
		createInnerOptionalEditor(toolkit, comp, bindings);

		Table table = new Table(comp, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Spans two of the three columns and two rows, leaving the third column for the button
		// boxes and the checkbox.
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2);
		layoutData.minimumWidth = MINIMUM_WIDTH;
		layoutData.heightHint = MINIMUM_HEIGHT;
		table.setLayoutData(layoutData);
		tableViewer = new TableViewer(table);
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		tableViewer.setContentProvider(listContentProvider);
		// Columns must exist before the first resize, because computeResize always sets the last
		// column.
		createTableColumns(listContentProvider, tableViewer);
		// resize table - let the last column fill the remaining width
		table.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				computeResize(table);
			}
		});

		IObservableList observeList = getObservableList(bindings, bindings.getEditingDomain());
		tableViewer.setInput(observeList);
		bindings.addModelObserver(observeList);

		// add Content Adapter - to update the table; it is removed with the table
		final EObject observed = getObserved();
		final EContentAdapter adapter = new EContentAdapter() {
			@Override
			public void notifyChanged(Notification notification) {
				// EContentAdapter's own handling keeps the adapter attached to objects added to
				// the observed containment tree. Changes anywhere below getObserved() therefore
				// arrive here, with the feature ID taken relative to the notifier's class.
				super.notifyChanged(notification);
				notifyTableUpdate(notification.getNotifier(), notification.getFeatureID(notification.getNotifier().getClass()), notification.getOldValue(),
						notification.getNewValue());
			}
		};
		observed.eAdapters().add(adapter);
		// Detaching on dispose stops notifications reaching a disposed table and lets the model
		// drop its reference to this editor.
		table.addDisposeListener(e -> observed.eAdapters().remove(adapter));

		Composite btnComp = toolkit.createComposite(comp);
		btnComp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
		// Three equal-width columns for the subclass buttons.
		GridLayout btnLayout = new GridLayout(3, true);
		btnLayout.marginBottom = -5;
		btnLayout.marginLeft = -5;
		btnLayout.marginTop = -5;
		btnLayout.marginRight = -5;
		btnComp.setLayout(btnLayout);
		createButtons(toolkit, bindings, btnComp, tableViewer);
		return comp;
	}

	/**
	 * Called for every notification from the observed tree, with notifier, class-relative feature
	 * ID, and old and new values.
	 */
	protected abstract void notifyTableUpdate(Object notifier, int featureID, Object oldValue, Object newValue);

	/**
	 * Root of the tree watched by the adapter; read once per createEditor.
	 */
	protected abstract EObject getObserved();

	/**
	 * Default single "Name" column, 150 pixels wide, labelled from each known element's name
	 * feature. Resizing it recomputes the last column so the table stays filled; overriders must
	 * leave at least one column.
	 */
	protected void createTableColumns(ObservableListContentProvider listContentProvider, final TableViewer tableViewer) {
		TableViewerColumn colViewer = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn col = colViewer.getColumn();
		col.setText("Name");
		col.setWidth(150);
		col.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				computeResize(tableViewer.getTable());
			}
		});
		IObservableMap observeMap = EMFProperties.value(CommandsPackage.Literals.NAMED_ELEMENT__NAME).observeDetail(listContentProvider.getKnownElements());
		colViewer.setLabelProvider(new ObservableMapCellLabelProvider(observeMap));
	}

	/**
	 * Gives the last column what is left: table width minus both borders, minus a visible vertical
	 * scrollbar, minus every other column. Example: width 400, border 1, a 17-pixel bar and one
	 * other 150-pixel column give 400 - 2 - 17 - 150 = 231. With one column it takes the whole
	 * inner width.
	 */
	protected static void computeResize(Table table) {
		int size = table.getSize().x;
		size -= 2 * table.getBorderWidth();
		if (table.getVerticalBar() != null && table.getVerticalBar().getVisible())
			size -= table.getVerticalBar().getSize().x;
		int columnCount = table.getColumnCount();
		for (int i = 0; i < columnCount - 1; i++) {
			TableColumn column = table.getColumn(i);
			size -= column.getWidth();
		}
		table.getColumn(table.getColumnCount() - 1).setWidth(size);
	}

	/**
	 * Empty by default; overriders add controls to the three-column grid ahead of the table.
	 */
	protected void createInnerOptionalEditor(FormToolkit toolkit, Composite parent, BindingManager bindings) {
	}

	/**
	 * Empty by default; fills the three-column box beside the table.
	 */
	protected void createButtons(FormToolkit toolkit, BindingManager bindings, Composite parent, TableViewer tableViewer) {
	}

	/**
	 * Supplies the table rows; called once per createEditor, with the binding manager as well as
	 * its editing domain.
	 */
	protected abstract IObservableList getObservableList(BindingManager bindings, EditingDomain domain);
	/**
	 * Set in createEditor and kept so subclasses can reach the viewer afterwards; null before
	 * that.
	 */
	protected TableViewer tableViewer;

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

	/**
	 * Reaches listeners registered for propertyName and those registered for all properties.
	 */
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
