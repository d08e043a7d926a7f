/*
 * Builds a dynamic Ecore package when the class loads: Gadget, a kernel command type with one
 * feature per editor kind, and Target, a named command. It registers one adapter factory for that
 * package under three provider interfaces, so its single Provider supplies labels, tab editors and
 * inner editors. tab() puts a fresh gadget and targets a, b, c in the Ui model and builds the
 * gadget's property tab in an open shell. The static fields g, a, b, c hold that latest model, so
 * get() and the target fields are only meaningful after tab(). The remaining helpers find widgets,
 * fire selection events and run steps inside dialogs.
 */
package eu.zenladex.commands.provider.elementEditor;

import com.google.common.collect.Iterables;

import eu.zenladex.commands.CommandContainer;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.NamedElement;
import eu.zenladex.commands.impl.CommandWithNameImpl;
import eu.zenladex.commands.impl.KernelCommandImpl;
import eu.zenladex.commands.provider.CommandItemProvider;
import eu.zenladex.commands.provider.IElementEditorProvider;
import eu.zenladex.commands.provider.IInnerElementEditorProvider;
import eu.zenladex.commands.provider.NamedElementItemProvider;
import eu.zenladex.commands.provider.elementEditor.properties.ZenlaDexPropertySection;
import eu.zenladex.commands.provider.elementEditor.wizard.Ui;
import eu.zenladex.commands.provider.zenlaDexCommandsEditPlugin;
import eu.zenladex.gui.providers.ColumnDataProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.databinding.edit.EMFEditObservables;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * GUI test set-up of the feature editors, as a calling plug-in declares them: Gadget, a kernel command type with
 * one feature per editor; Target, a named command to refer to or contain; their item provider (registered for the
 * package) puts the editors on tabs, one tab per group. Host, editing domain and dialog helpers come from {@link Ui}.
 */
public final class EditorsFixture {
	/**
	 * Set as the package's namespace URI and used as the first key of each registry entry in the
	 * static block.
	 */
	static final String NS = "http://zenladex.eu/test/editors";
	/**
	 * Must be initialised before the classes below, because eClass adds each new class to it while
	 * the static fields are set in declaration order.
	 */
	static final EPackage PKG = EcoreFactory.eINSTANCE.createEPackage();
	/**
	 * Both classes must exist before the features below, because feature() adds every feature to
	 * GADGET.
	 */
	static final EClass GADGET = eClass("Gadget", CommandsPackage.Literals.KERNEL_COMMAND),
			TARGET = eClass("Target", CommandsPackage.Literals.COMMAND_WITH_NAME);
	/**
	 * An upper bound of 1 makes a single-valued attribute and -1 (unbounded) a list; ROWS is a
	 * list whose items are double arrays.
	 */
	static final EAttribute TEXT = (EAttribute) feature("text", EcorePackage.Literals.ESTRING, 1),
			COUNT = (EAttribute) feature("count", EcorePackage.Literals.EINT, 1),
			RATIO = (EAttribute) feature("ratio", EcorePackage.Literals.EDOUBLE, 1),
			FLAG = (EAttribute) feature("flag", EcorePackage.Literals.EBOOLEAN, 1),
			PATH = (EAttribute) feature("path", EcorePackage.Literals.ESTRING, 1),
			TAGS = (EAttribute) feature("tags", EcorePackage.Literals.ESTRING, -1),
			ROWS = (EAttribute) feature("rows", CommandsPackage.Literals.EDOUBLE_ARRAY, -1);
	/**
	 * A null type makes feature() create a reference typed as Command; PARTS, PART and MORE become
	 * containments in the static block, while REF, REFS and REFS2 only refer.
	 */
	static final EReference REF = (EReference) feature("ref", null, 1), REFS = (EReference) feature("refs", null, -1),
			REFS2 = (EReference) feature("refs2", null, -1), PARTS = (EReference) feature("parts", null, -1),
			PART = (EReference) feature("part", null, 1), MORE = (EReference) feature("more", null, -1);
	static {
		PKG.setName("editors");
		PKG.setNsURI(NS);
		// Tying each class to its Java class lets EMF match instances to GADGET and TARGET.
		GADGET.setInstanceClass(Gadget.class);
		TARGET.setInstanceClass(Target.class);
		PARTS.setContainment(true);
		PART.setContainment(true);
		MORE.setContainment(true);
		// Lets EMF create instances of this package, for example when it copies elements.
		PKG.setEFactoryInstance(new EFactoryImpl() {
			@Override
			public EObject create(EClass eClass) {
				// Any class other than GADGET yields a Target.
				return eClass == GADGET ? new Gadget() : new Target();
			}
		});
		// One factory behind all three registry entries, so every provider type is served by the
		// same Provider instance.
		Factory factory = new Factory();
		// A composed adapter factory built from the global registry looks descriptors up by the
		// package namespace and the provider type's name, so it reaches this factory for Gadget
		// and Target objects whatever the provider type asked for.
		for (Class<?> type : List.of(IItemLabelProvider.class, IElementEditorProvider.class, IInnerElementEditorProvider.class)) {
			((ComposedAdapterFactory.Descriptor.Registry.Impl) ComposedAdapterFactory.Descriptor.Registry.INSTANCE)
					.put(List.of(NS, type.getName()), (ComposedAdapterFactory.Descriptor) () -> factory);
		}
	}

	public static class Gadget extends KernelCommandImpl {
		Gadget() {
			// The instance reports GADGET as its class, so eGet and eSet of the dynamic features
			// resolve against it rather than the plain kernel command class.
			eSetClass(GADGET);
		}
	}

	public static class Target extends CommandWithNameImpl {
		Target() {
			// The same for TARGET, which adds no features of its own.
			eSetClass(TARGET);
		}
	}

	/** A column data provider (registered as a Java service), importing two rows. */
	public static class Importer implements ColumnDataProvider {
		/**
		 * Records the column names of the last import, so a test can check what the editor asked
		 * for.
		 */
		static List<String> asked;

		@Override
		public String getName() {
			return "Import rows";
		}

		@Override
		public Image getIcon() {
			return null;
		}

		@Override
		public List<double[]> importFrom(List<String> columnNames) {
			// The column names do not change the result: there are always the two rows {1, 2} and
			// {3, 4}.
			asked = columnNames;
			return List.of(new double[] { 1, 2 }, new double[] { 3, 4 });
		}
	}

	static class Factory extends AdapterFactoryImpl implements ComposeableAdapterFactory {
		private final Provider provider = new Provider(this);
		private ComposedAdapterFactory parent;

		@Override
		public boolean isFactoryForType(Object type) {
			// Claims the package and any Java type, so it answers for each of the three registered
			// provider interfaces.
			return type == PKG || type instanceof Class;
		}

		@Override
		protected Adapter createAdapter(Notifier target) {
			// Every notifier gets the same provider; it keeps no state per element and works only
			// on the element passed to each call.
			return provider;
		}

		@Override
		public Adapter adapt(Notifier target, Object type) {
			// Passes the factory itself as the type, whatever type was asked for, as EMF's
			// generated item provider factories do; the provider is then found among the
			// notifier's adapters instead of being created and attached again.
			return super.adapt(target, this);
		}

		@Override
		public ComposeableAdapterFactory getRootAdapterFactory() {
			// Walks up the parents, so inside a composed factory the outermost factory is
			// returned.
			return parent == null ? this : parent.getRootAdapterFactory();
		}

		@Override
		public void setParentAdapterFactory(ComposedAdapterFactory parent) {
			this.parent = parent;
		}
	}

	/** Item provider of both types: the gadget's editors on its tabs; a target's inner editor edits its name. */
	static class Provider extends CommandItemProvider implements IElementEditorProvider, IInnerElementEditorProvider {
		Provider(AdapterFactory adapterFactory) {
			super(adapterFactory);
		}

		@Override
		public ResourceLocator getResourceLocator() {
			// Keys found in the edit plug-in's resources are translated there; other keys fall
			// back to getString's stripping.
			return zenlaDexCommandsEditPlugin.INSTANCE;
		}

		/** This plug-in's own keys are shown bare: "_UI_Gadget_text_feature" is "Gadget_text". */
		@Override
		public String getString(String key, boolean translate) {
			try {
				return super.getString(key, translate);
			} catch (MissingResourceException e) {
				// The regex removes every occurrence of the three markers, so "_UI_Gadget_type"
				// becomes "Gadget", and section titles such as "Gadget_parts" come from these
				// stripped keys.
				return key.replaceAll("_UI_|_feature|_type", "");
			}
		}

		@Override
		public void createSwtEditor(FormToolkit toolkit, Composite tab, BindingManager bm, EObject elem) {
			// This name editor is what the containment and reference editors show for the element
			// they hold, so tests read its Text to check that element's name.
			NamedElementItemProvider.editName(this, toolkit, tab, bm, elem);
		}

		@Override
		public void createSwtEditor(ITabManager tm, BindingManager bm, EObject e) {
			// Each block below runs only when the manager has that tab, so a manager built for a
			// single tab name gets only that tab's editors.
			FormToolkit tk = tm.getToolkit();
			if (tm.hasTab(ITabManager.TAB_DEFAULT)) {
				Composite t = tm.getTab(ITabManager.TAB_DEFAULT);
				// Three single sections are laid out side by side in one row.
				AbstractSection.createRow(bm, tk, t, new SectionSingle(true, new EditorText(this, e, TEXT)),
						new SectionSingle(true, new EditorText(this, e, COUNT)), new SectionSingle(true, new EditorText(this, e, RATIO)));
				AbstractSection.createRow(bm, tk, t, new SectionSingle(true, new EditorBoolean(this, e, FLAG)),
						new SectionSingle(true, new EditorEnumCombo(this, e, CommandsPackage.Literals.KERNEL_COMMAND__STATUS)));
				// The custom, complex, list, editable and rows sections are built one after
				// another in this order on the default tab.
				new SectionSingle(true, "custom", new EditorTextCustom.ImportFile(this, e, PATH)).build(bm, tk, t);
				new SectionSingle(true, "complex", new EditorTextComplex(this, e, PATH) {
					@Override
					protected SelectionListener buttonSecondSelectionListener(Text text) {
						// The complex editor's second button puts a fixed file name into the text
						// field instead of opening a dialog.
						return SelectionListener.widgetSelectedAdapter(ev -> text.setText("edited.txt"));
					}
				}).build(bm, tk, t);
				new SectionSingle(true, "list", new EditorTextList(this, e, TAGS)).build(bm, tk, t);
				new SectionSingle(true, "editable", new EditorTextList.Editable(this, e, TAGS)).build(bm, tk, t);
				// The double array editor takes its column list from the gadget's REFS references.
				new SectionSingle(true, "rows", new EditorDoubleArray(this, e, ROWS) {
					@Override
					protected EObject getColsEObject() {
						return elem;
					}

					@Override
					protected EReference getColsFeature(EObject colsEObject) {
						return REFS;
					}
				}).build(bm, tk, t);
				// Three editors share one section; each gets a "Use" button that copies something
				// from its list of REFS into its own feature.
				new SectionMultiple(true, "with references", new EditorTextWithReferenceList(this, e, TEXT) {
					@Override
					protected IObservableList getObservableList(EditingDomain domain) {
						return EMFEditObservables.observeList(domain, elem, REFS);
					}

					@Override
					protected void createButtons(FormToolkit toolkit, BindingManager bindings, Composite parent, ListViewer viewer) {
						use(toolkit, parent, viewer::getSelection, this::setValue);
					}
				}, new EditorTextWithReferenceTable(this, e, COUNT) {
					@Override
					protected IObservableList getObservableList(BindingManager bindings, EditingDomain domain) {
						return EMFEditObservables.observeList(domain, elem, REFS);
					}

					@Override
					protected void createButtons(FormToolkit toolkit, BindingManager bindings, Composite parent, TableViewer viewer) {
						// Puts the length of the chosen name as text into COUNT: choosing "a" sets
						// "1".
						use(toolkit, parent, viewer::getSelection, name -> setValue("" + name.length()));
					}

					@Override
					protected EObject getObserved() {
						return elem;
					}

					@Override
					protected void notifyTableUpdate(Object notifier, int featureID, Object oldValue, Object newValue) {
					}
				}, new EditorTextWithTwoReferenceList(this, e, PATH) {
					@Override
					protected IObservableList getObservableListLeft(EditingDomain domain) {
						return EMFEditObservables.observeList(domain, elem, REFS);
					}

					@Override
					protected IObservableList getObservableListRight(EditingDomain domain) {
						return EMFEditObservables.observeList(domain, elem, REFS2);
					}

					@Override
					protected void createButtons(FormToolkit toolkit, BindingManager bindings, Composite parent, ListViewer left, ListViewer right) {
						// The two-list editor supplies its own selection to the button.
						use(toolkit, parent, this::getSelection, this::setValue);
					}
				}).build(bm, tk, t);
			}
			if (tm.hasTab(ITabManager.TAB_ADVANCED)) {
				Composite t = tm.getTab(ITabManager.TAB_ADVANCED);
				// The Advanced tab holds a combo and a wizard-based editor on REF, and list
				// editors on REFS and REFS2.
				new SectionSingle(true, new EditorReferenceCombo(this, e, REF)).build(bm, tk, t);
				new SectionSingle(true, "single", new EditorReferenceSingle(this, e, REF)).build(bm, tk, t);
				new SectionSingle(true, new EditorReferenceList(this, e, REFS)).build(bm, tk, t);
				// REFS2 can be switched off; while it is off, the editor shows the gadget's REFS
				// in its place.
				new SectionSingle(true, new EditorReferenceListDeactivable(this, e, REFS2, e, REFS)).build(bm, tk, t);
			}
			if (tm.hasTab(ITabManager.TAB_COMMAND)) {
				Composite t = tm.getTab(ITabManager.TAB_COMMAND);
				// The null entry besides TARGET appears as the "None" choice, which clears the
				// feature, as the containment tests check.
				EClass[] classes = { null, TARGET };
				new SectionSingle(true, new EditorNestedElements(this, e, PARTS, TARGET)).build(bm, tk, t);
				new SectionSingle(true, new ChangeableContainment(this, e, PART, classes)).build(bm, tk, t);
				// Unlike the others, this editor is built straight into a plain composite, without
				// a section.
				new ChangeableContainmentMulti("more", this, e, MORE, classes).build(tk, tk.createComposite(t), bm, null);
				Composite c = tk.createComposite(t);
				c.setLayout(new FillLayout());
				// The choices are null followed by every Target among the gadget's container's
				// commands, labelled by name; the cast needs the gadget to sit in a command
				// container, which tab() ensures by adding it to the model.
				ChangeableReference.build(bm, Iterables.concat(Collections.singleton(null), Iterables.filter(((CommandContainer) e.eContainer()).getCommands(), Target.class)),
						o -> ((NamedElement) o).getName(), tk, bm.getEditingDomain(), c, ev -> {
						});
			}
			// Optional (false) and required (true) sections, each single and multiple, for the
			// expansion and enablement tests.
			if (tm.hasTab("Sections")) {
				Composite t = tm.getTab("Sections");
				new SectionMultiple(false, "optional", new EditorText(this, e, COUNT), new EditorBoolean(this, e, FLAG),
						new EditorTextList(this, e, TAGS)).build(bm, tk, t);
				new SectionSingle(false, "optional list", new EditorTextList(this, e, TAGS)).build(bm, tk, t);
				new SectionMultiple(true, "required", new EditorText(this, e, TEXT), new EditorTextList(this, e, TAGS)).build(bm, tk, t);
				new SectionSingle(true, "required list", new EditorTextList(this, e, TAGS)).build(bm, tk, t);
			}
		}
	}

	/** A "Use" button giving the name of the first selected element to the editor's value. */
	static void use(FormToolkit toolkit, Composite parent, Supplier<ISelection> selection, Consumer<String> setValue) {
		// The selection is read when the button is pressed, and its first element is taken as a
		// named element.
		toolkit.createButton(parent, "Use", SWT.PUSH).addListener(SWT.Selection,
				ev -> setValue.accept(((NamedElement) ((IStructuredSelection) selection.get()).getFirstElement()).getName()));
	}

	/**
	 * Replaced by each call of tab(); tests read them after building the tab.
	 */
	static Gadget g;
	static Target a, b, c;

	/**
	 * Puts a new gadget and targets a, b, c in the model, runs the setup in a command, then builds the gadget's tab
	 * through the property tab in an open shell, laid out; returns the tab.
	 */
	static Composite tab(String name, Runnable setup) {
		g = new Gadget();
		a = target("a");
		b = target("b");
		c = target("c");
		// Adding the objects and running the setup happen in one command, so the setup runs with
		// the gadget already in the model and can set its status or features.
		Ui.exec(() -> {
			Ui.model.getCommands().addAll(List.of(g, a, b, c));
			setup.run();
		});
		Shell shell = new Shell();
		shell.setLayout(new FillLayout());
		ZenlaDexPropertySection section = new ZenlaDexPropertySection(name) {
		};
		// The controls must exist before setCommand builds the command's editors into them.
		section.createControls(shell);
		section.setCommand(g);
		// A large shell lets every section lay out at a visible size before tests look at widgets.
		shell.setSize(1200, 1400);
		shell.open();
		// Dispatches pending events until none remain, so layout and queued work finish before the
		// tab is returned.
		while (shell.getDisplay().readAndDispatch()) {
		}
		// The body of the first scrolled form is the tab composite that holds the sections.
		return Ui.find(shell, ScrolledForm.class).get(0).getBody();
	}

	static Target target(String name) {
		Target t = new Target();
		t.setName(name);
		return t;
	}

	static Section section(Control root, String title) {
		// Takes the first section whose title matches; get() throws NoSuchElementException when
		// none does.
		return Ui.find(root, Section.class).stream().filter(s -> title.equals(s.getText())).findFirst().get();
	}

	static <T extends Control> T first(Control root, Class<T> type) {
		return Ui.find(root, type).get(0);
	}

	static ToolItem tool(Section section, String tip) {
		// A section's tool items sit on the toolbar set as its text client and are told apart only
		// by tooltip.
		return Arrays.stream(((ToolBar) section.getTextClient()).getItems()).filter(i -> tip.equals(i.getToolTipText())).findFirst().get();
	}

	/** The control a stack layout shows: the i-th one under root. */
	static Control shown(Control root, int i) {
		// i counts only composites with a stack layout, in the order Ui.find returns them; the
		// result is null while that stack shows nothing.
		return ((StackLayout) Ui.find(root, Composite.class).stream().filter(x -> x.getLayout() instanceof StackLayout).toList().get(i).getLayout()).topControl;
	}

	static void click(Widget w) {
		// Sends the event straight to the widget's listeners, so they run at once; the widget's
		// own state must already be set, as choose does.
		w.notifyListeners(SWT.Selection, new Event());
	}

	/** Selects the item of a list or combo as the user does. */
	static void choose(Control control, String item) {
		if (control instanceof CCombo) {
			((CCombo) control).select(((CCombo) control).indexOf(item));
		} else {
			((org.eclipse.swt.widgets.List) control).setSelection(((org.eclipse.swt.widgets.List) control).indexOf(item));
		}
		// The selection is set first, because listeners read it from the widget when the event
		// arrives.
		click(control);
	}

	/** Runs the step on the next open dialog, from its event loop. */
	static void onWindow(Consumer<Shell> step) {
		// The step is queued on the UI thread, and it runs once a modal dialog's own event loop
		// dispatches it.
		Display.getDefault().asyncExec(() -> {
			for (Shell s : Display.getDefault().getShells()) {
				// A JFace window stores itself as its shell's data, which tells dialogs apart from
				// other open shells.
				if (s.getData() instanceof Window && s.isVisible()) {
					step.accept(s);
					return;
				}
			}
			// With no visible dialog yet, the check queues itself again, so it keeps polling until
			// one opens.
			onWindow(step);
		});
	}

	static Object get(EStructuralFeature feature) {
		// Reads from the gadget of the latest tab() call.
		return g.eGet(feature);
	}

	private static EClass eClass(String name, EClass superType) {
		EClass c = EcoreFactory.eINSTANCE.createEClass();
		c.setName(name);
		c.getESuperTypes().add(superType);
		PKG.getEClassifiers().add(c);
		return c;
	}

	private static EStructuralFeature feature(String name, EClassifier type, int upper) {
		// A null type yields a reference typed as Command; any other type yields an attribute of
		// that type.
		EStructuralFeature f = type == null ? EcoreFactory.eINSTANCE.createEReference() : EcoreFactory.eINSTANCE.createEAttribute();
		f.setName(name);
		f.setEType(type == null ? CommandsPackage.Literals.COMMAND : type);
		f.setUpperBound(upper);
		// Every feature made here belongs to Gadget; Target gets none.
		GADGET.getEStructuralFeatures().add(f);
		return f;
	}
}
