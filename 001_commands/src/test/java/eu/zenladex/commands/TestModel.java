package eu.zenladex.commands;

import java.util.Arrays;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;

import eu.zenladex.commands.impl.CommandWithNameImpl;
import eu.zenladex.commands.impl.KernelCommandImpl;

/**
 * Test fixture: the command types the library leaves to callers, declared as a calling plug-in would.
 * <p>
 * {@link #PACKAGE} (nsURI {@link #NS_URI}, registered in {@code EPackage.Registry.INSTANCE} with a factory creating
 * the classes below) holds three concrete EClasses, each annotated with command name {@code "TEST"} in the
 * namespace ParserUtils reads (so their command value is the class name):
 * <ul>
 * <li>{@link #THING} ({@link Thing}, supertype COMMAND_WITH_NAME; id = name): attributes {@link #TEXT} String,
 * {@link #COUNT} int, {@link #RATIO} double, {@link #FLAG} boolean, {@link #TAGS} many String, {@link #FLAGS} many boolean, {@link #INTS}
 * EIntArray, {@link #DOUBLES} EDoubleArray, {@link #STATE} KernelStatus; non-containment references {@link #REF}
 * (one Command) and {@link #REFS} (many Commands); containments {@link #PARTS} (many Commands) and {@link #PART} (one).</li>
 * <li>{@link #GROUP} ({@link Group}, supertypes COMMAND_WITH_NAME and COMMAND_CONTAINER): a named command holding
 * commands in {@code getCommands()}.</li>
 * <li>{@link #KERNEL} ({@link Kernel}, supertypes KERNEL_COMMAND and COMMAND_CONTAINER): a kernel command holding
 * commands; its id is set by the public {@code setId} (transient: copies lose it), attribute
 * {@link #LIBRARIES} (many String) is what {@code getRequiredLibraries()} returns.</li>
 * </ul>
 * Features beyond the library's own are dynamic (eStaticClass stays the generated one). Helpers {@link #thing},
 * {@link #group}, {@link #kernel}, {@link #model} and {@link #resource} build instances.
 */
public final class TestModel {
	public static final String NS_URI = "http://zenladex.eu/test/commands";
	public static final String ANNOTATION = "http://zenladex.eu/zenladex/commands/2.0.01/namespace.xmi";

	public static final EPackage PACKAGE = EcoreFactory.eINSTANCE.createEPackage();
	public static final EClass THING = eClass("Thing", CommandsPackage.Literals.COMMAND_WITH_NAME);
	public static final EClass GROUP = eClass("Group", CommandsPackage.Literals.COMMAND_WITH_NAME,
			CommandsPackage.Literals.COMMAND_CONTAINER);
	public static final EClass KERNEL = eClass("Kernel", CommandsPackage.Literals.KERNEL_COMMAND,
			CommandsPackage.Literals.COMMAND_CONTAINER);
	public static final EAttribute TEXT = attr(THING, "text", EcorePackage.Literals.ESTRING, 1);
	public static final EAttribute COUNT = attr(THING, "count", EcorePackage.Literals.EINT, 1);
	public static final EAttribute RATIO = attr(THING, "ratio", EcorePackage.Literals.EDOUBLE, 1);
	public static final EAttribute FLAG = attr(THING, "flag", EcorePackage.Literals.EBOOLEAN, 1);
	public static final EAttribute TAGS = attr(THING, "tags", EcorePackage.Literals.ESTRING, -1);
	public static final EAttribute FLAGS = attr(THING, "flags", EcorePackage.Literals.EBOOLEAN, -1);
	public static final EAttribute INTS = attr(THING, "ints", CommandsPackage.Literals.EINT_ARRAY, 1);
	public static final EAttribute DOUBLES = attr(THING, "doubles", CommandsPackage.Literals.EDOUBLE_ARRAY, 1);
	public static final EAttribute STATE = attr(THING, "state", CommandsPackage.Literals.KERNEL_STATUS, 1);
	public static final EReference REF = ref(THING, "ref", 1, false);
	public static final EReference REFS = ref(THING, "refs", -1, false);
	public static final EReference PARTS = ref(THING, "parts", -1, true);
	public static final EReference PART = ref(THING, "part", 1, true);
	public static final EAttribute LIBRARIES = attr(KERNEL, "libraries", EcorePackage.Literals.ESTRING, -1);

	static {
		PACKAGE.setName("test");
		PACKAGE.setNsPrefix("test");
		PACKAGE.setNsURI(NS_URI);
		PACKAGE.setEFactoryInstance(new EFactoryImpl() {
			@Override
			public EObject create(EClass eClass) {
				EObject o = eClass == THING ? new Thing() : eClass == GROUP ? new Group() : eClass == KERNEL ? new Kernel() : null;
				if (o == null)
					return super.create(eClass);
				((org.eclipse.emf.ecore.InternalEObject) o).eSetClass(eClass);
				return o;
			}
		});
		EPackage.Registry.INSTANCE.put(NS_URI, PACKAGE);
	}

	private TestModel() {
	}

	/** A named command with the attributes and references listed above. */
	public static class Thing extends CommandWithNameImpl {
	}

	/** A named command that contains commands. */
	public static class Group extends CommandWithNameImpl implements CommandContainer {
		@Override
		public EList<Command> getCommands() {
			return commands(this);
		}

		@Override
		public EList<Referrable> providesInternally() {
			return new BasicEList<>();
		}

		@Override
		public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
			return baseClass == CommandContainer.class ? derived(this, baseFeatureID) : super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
		}

		@Override
		public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
			return baseClass == CommandContainer.class ? base(this, derivedFeatureID) : super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
		}
	}

	/** A kernel command that contains commands; its required libraries are its {@link TestModel#LIBRARIES}. */
	public static class Kernel extends KernelCommandImpl implements CommandContainer {
		@Override
		public void setId(String newId) {
			super.setId(newId);
		}

		@SuppressWarnings("unchecked")
		@Override
		public EList<String> getRequiredLibraries() {
			return (EList<String>) eGet(LIBRARIES);
		}

		@Override
		public EList<Command> getCommands() {
			return commands(this);
		}

		@Override
		public EList<Referrable> providesInternally() {
			return new BasicEList<>();
		}

		@Override
		public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
			return baseClass == CommandContainer.class ? derived(this, baseFeatureID) : super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
		}

		@Override
		public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
			return baseClass == CommandContainer.class ? base(this, derivedFeatureID) : super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
		}
	}

	@SuppressWarnings("unchecked")
	private static EList<Command> commands(EObject container) {
		return (EList<Command>) container.eGet(CommandsPackage.Literals.COMMAND_CONTAINER__COMMANDS);
	}

	// The commands feature is dynamic: its id in the container's own class maps to and from the library's one.
	private static int derived(EObject o, int baseFeatureID) {
		return baseFeatureID == CommandsPackage.COMMAND_CONTAINER__COMMANDS
				? o.eClass().getFeatureID(CommandsPackage.Literals.COMMAND_CONTAINER__COMMANDS) : -1;
	}

	private static int base(EObject o, int derivedFeatureID) {
		return derived(o, CommandsPackage.COMMAND_CONTAINER__COMMANDS) == derivedFeatureID
				? CommandsPackage.COMMAND_CONTAINER__COMMANDS : -1;
	}

	public static Thing thing(String name) {
		Thing t = (Thing) PACKAGE.getEFactoryInstance().create(THING);
		t.setName(name);
		return t;
	}

	public static Group group(String name, Command... commands) {
		Group g = (Group) PACKAGE.getEFactoryInstance().create(GROUP);
		g.setName(name);
		g.getCommands().addAll(Arrays.asList(commands));
		return g;
	}

	public static Kernel kernel(String id, String[] libraries, Command... commands) {
		Kernel k = (Kernel) PACKAGE.getEFactoryInstance().create(KERNEL);
		k.setId(id);
		k.getRequiredLibraries().addAll(Arrays.asList(libraries));
		k.getCommands().addAll(Arrays.asList(commands));
		return k;
	}

	public static Model model(Command... commands) {
		Model m = CommandsFactory.eINSTANCE.createModel();
		m.getCommands().addAll(Arrays.asList(commands));
		return m;
	}

	/** A resource (URI {@code test:/model}) holding the given roots. */
	public static Resource resource(EObject... roots) {
		Resource r = new ResourceImpl(URI.createURI("test:/model"));
		r.getContents().addAll(Arrays.asList(roots));
		return r;
	}

	private static EClass eClass(String name, EClass... supers) {
		EClass c = EcoreFactory.eINSTANCE.createEClass();
		c.setName(name);
		c.getESuperTypes().addAll(Arrays.asList(supers));
		c.getEAnnotations().add(EcoreFactory.eINSTANCE.createEAnnotation());
		c.getEAnnotations().get(0).setSource(ANNOTATION);
		c.getEAnnotations().get(0).getDetails().put("name", "TEST");
		PACKAGE.getEClassifiers().add(c);
		return c;
	}

	private static EAttribute attr(EClass c, String name, EClassifier type, int upper) {
		EAttribute a = EcoreFactory.eINSTANCE.createEAttribute();
		a.setName(name);
		a.setEType(type);
		a.setUpperBound(upper);
		c.getEStructuralFeatures().add(a);
		return a;
	}

	private static EReference ref(EClass c, String name, int upper, boolean containment) {
		EReference r = EcoreFactory.eINSTANCE.createEReference();
		r.setName(name);
		r.setEType(CommandsPackage.Literals.COMMAND);
		r.setUpperBound(upper);
		r.setContainment(containment);
		c.getEStructuralFeatures().add(r);
		return r;
	}
}
