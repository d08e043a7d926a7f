package eu.zenladex.commands.util;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandContainer;
import eu.zenladex.commands.KernelCommand;
import eu.zenladex.commands.KernelStatus;
import eu.zenladex.commands.NamedElement;
import eu.zenladex.commands.Referrable;
import eu.zenladex.commands.Usable;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.LambdaUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EContentsEList;
import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.Switch;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;

public class CommandsUtils {

	/**
	 * Get the element by String id present in a given resource
	 * 
	 * @param res
	 *            the resource
	 * @param id
	 *            the command ID
	 * @return the command with this string as ID or null if none
	 */
	public static Referrable getElementByID(Resource res, String id) {
		// The ID is passed to Resource.getEObject, which reads it as a URI fragment. A null ID
		// throws NullPointerException. A found object that is not Referrable throws
		// ClassCastException.
		return (Referrable) res.getEObject(Preconditions.checkNotNull(id));
	}

	/**
	 * Get all the "inverse" links: all the Setting detailing an object pointing
	 * to the current object through this feature
	 */
	public static Iterator<EStructuralFeature.Setting> getInverse(EObject target, EReference reference) {
		ECrossReferenceAdapter adapter = getCrossReferenceAdapter(target);
		// Passing true resolves proxies among the inverse references.
		Collection<EStructuralFeature.Setting> inverseRefs = adapter.getInverseReferences(target, true);
		// The null class filter keeps settings of this reference from owners of any class.
		return new EcoreUtil.FilteredSettingsIterator(inverseRefs, reference, null);
	}

	/**
	 * Get all the "inverse" links: all the EObject pointing to the current
	 * object through this feature
	 */
	public static Iterator<EObject> getInverseEObjects(EObject target, EReference reference) {
		// This is a lazy view; each Setting is mapped to its owner as the iterator advances.
		return Iterators.transform(getInverse(target, reference), EStructuralFeature.Setting::getEObject);
	}

	/**
	 * Get the cross reference adapter on the root of the model
	 */
	protected static ECrossReferenceAdapter getCrossReferenceAdapter(EObject target) {
		// The adapter is attached to the root container and stays there, so later calls reuse its
		// index instead of rescanning the model.
		EObject model = EcoreUtil.getRootContainer(target);
		ECrossReferenceAdapter adapter = ECrossReferenceAdapter.getCrossReferenceAdapter(model);
		if (adapter == null) {
			adapter = new ECrossReferenceAdapter();
			model.eAdapters().add(adapter);
		}
		return adapter;
	}

	public static <T extends Command> Iterable<T> siblingCommands(Command c, Class<T> type) {
		if (c == null) {
			return Collections.emptyList();
		}
		// The result includes c itself when it matches type.
		EObject cc = c.eContainer();
		if (cc instanceof CommandContainer) {
			return childCommands((CommandContainer) cc, type);
		}
		ErrorReport.reportWithStack("Command " + JavaUtils.getClassName(c) + " is not contained in a commandcontainer: "
				+ JavaUtils.getClassName(cc));
		return Collections.emptyList();
	}

	public static <T extends Command> Iterable<T> childCommands(CommandContainer c, Class<T> type) {
		if (c == null) {
			return Collections.emptyList();
		}
		// This is a live filtered view of the container's command list.
		return Iterables.filter(c.getCommands(), type);
	}

	/**
	 * Nulls sort last. Names are compared with String.compareTo, so the order is case-sensitive.
	 */
	public static final Comparator<Referrable> commandNameComparator = (o1, o2) -> {
		if (o1 == null && o2 == null) {
			return 0;
		}
		if (o1 == null) {
			return 1;
		}
		if (o2 == null) {
			return -1;
		}
		String n1 = commandToStringWithNamespace(o1);
		String n2 = commandToStringWithNamespace(o2);
		return n1.compareTo(n2);
	};

	/**
	 * Ordering rules, checked in this order: nulls last, then commands without a container, then
	 * commands held by a ChangeDescription, then dependency order, then position in a shared
	 * container.
	 */
	public static final Comparator<Command> commandPositionComparator = (o1, o2) -> {
		if (o1 == o2) {
			return 0;
		}
		if (o1 == null) {
			return 1;
		}
		if (o2 == null) {
			return -1;
		}
		EObject o1c = o1.eContainer();
		EObject o2c = o2.eContainer();
		if (o1c == null) {
			return o2c == null ? 0 : 1;
		}
		if (o2c == null) {
			return -1;
		}
		if (o1c instanceof ChangeDescription) {
			return o2c instanceof ChangeDescription ? 0 : 1;
		}
		if (o2c instanceof ChangeDescription) {
			return -1;
		}

		ImmutableSet<Referrable> o1Deps = getAllDependenciesFor(o1);
		ImmutableSet<Referrable> o2Deps = getAllDependenciesFor(o2);
		EList<Referrable> o1Provides = o1.provides();
		EList<Referrable> o2Provides = o2.provides();

		// If o1 depends on anything o2 provides, o1 sorts after o2. A mutual dependency orders
		// neither first, and is only reported when extensive reporting is on.
		if (JavaUtils.containsAny(o1Deps, o2Provides)) {
			if (JavaUtils.containsAny(o2Deps, o1Provides)) {
				if (ErrorReport.isEnabledExtensive())
					ErrorReport.report("Circular dependency between " + o1.getId() + " and " + o2.getId());
				return 0;
			}
			return 1;
		}
		if (JavaUtils.containsAny(o2Deps, o1Provides)) {
			if (ErrorReport.isEnabledExtensive() && JavaUtils.containsAny(o1Deps, o2Provides)) {
				ErrorReport.report("Circular dependency between " + o2.getId() + " and " + o1.getId());
			}
			return -1;
		}

		if (o1c == o2c) {
			// Both containers are the same non-null object here; the cast throws
			// ClassCastException if that container is not a CommandContainer.
			CommandContainer cc = (CommandContainer) o1c;
			EList<Command> list = cc.getCommands();
			int p1 = list.indexOf(o1);
			int p2 = list.indexOf(o2);
			if (p1 == p2) {
				// Neither command is in its container's command list, so indexOf gave -1 for both.
				if (p1 == -1) {
					return 0; // both NONEXISTENT in same parent, interpret as
								// not comparable
				}
				ErrorReport.report("Different elements in the same position..." + o1.getId() + " " + o2.getId());
				return 0;
			}
			return Ints.compare(p1, p2);
		}
		// Commands in different containers are not ordered by position.
		return 0; // different parents, ignore position

	};

	public static String getReferenceName(EObject c) {
		return commandToStringWithNamespace(c);
	}

	public static String getID(Referrable c) {
		if (c == null) {
			return "";
		}
		return Strings.nullToEmpty(c.getId());
	}

	public static String commandToStringWithNamespace(EObject c) {
		if (c == null) {
			return "";
		}
		// Usable elements are keyed by their ID, even if they also have a name.
		if (c instanceof Usable) {
			return Strings.nullToEmpty(((Usable) c).getId());
		}
		return commandToString(c);
	}

	public static Iterable<String> toStringsWithNamespace(Iterable<? extends EObject> c) {
		return Iterables.transform(c, CommandsUtils::commandToStringWithNamespace);
	}

	public static String toStringWithNamespace(Object o) {
		if (o instanceof EObject) {
			return commandToStringWithNamespace((EObject) o);
		}
		if (o == null) {
			return "";
		}
		return o.toString();
	}

	public static String commandToString(EObject c) {
		if (c == null) {
			return "";
		}
		// Precedence is name, then Referrable ID, then the EMF ID attribute. The result is never
		// null.
		if (c instanceof NamedElement) {
			return Strings.nullToEmpty(((NamedElement) c).getName());
		}
		if (c instanceof Referrable) {
			return Strings.nullToEmpty(((Referrable) c).getId());
		}
		return Strings.nullToEmpty(EcoreUtil.getID(c));
	}

	public static Iterable<String> toStrings(Iterable<? extends EObject> c) {
		return Iterables.transform(c, CommandsUtils::commandToString);
	}

	public static String toString(Object o) {
		if (o instanceof EObject) {
			return commandToString((EObject) o);
		}
		if (o == null) {
			return "";
		}
		return o.toString();
	}

	public static String toString(Iterable<? extends EObject> c) {
		return toString(c.iterator());
	}

	public static String toString(Iterator<? extends EObject> c) {
		return Joiner.on(", ").join(Iterators.transform(c, CommandsUtils::commandToString));
	}

	public static StringBuilder toString(StringBuilder sb, Iterable<? extends EObject> c) {
		return toString(sb, c.iterator());
	}

	public static StringBuilder toString(StringBuilder sb, Iterator<? extends EObject> c) {
		return Joiner.on(", ").appendTo(sb, Iterators.transform(c, CommandsUtils::commandToString));
	}

	public static final LabelProvider commandsLabelProvider = new LabelProvider() {
		@Override
		public String getText(Object element) {
			return toStringWithNamespace(element);
		}
	};

	/**
	 * A content provider that provides all children commands contained in a
	 * CommandContainer
	 */
	public static class CommandContainerContentProvider<T extends Command> implements IStructuredContentProvider {

		public static final Object nullElement = new Object();
		private final boolean allowNull;
		private final boolean includeInput;
		private final Class<T> type;
		private final ImmutableSet<? extends T> hide;

		/**
		 * Special class that provides elements for a ComboViewer
		 * 
		 * @param type
		 *            type of objects to include
		 * @param allowNull
		 *            should the list contain a single element to allow setting
		 *            the combo to "null"
		 * @param includeInput
		 *            should the list include the value of "input", i.e. the
		 *            "parent" object of the elements offered
		 * @param hide
		 *            exceptions in the form of single elements to be excluded
		 */
		public CommandContainerContentProvider(Class<T> type, boolean allowNull, boolean includeInput,
				ImmutableSet<? extends T> hide) {
			this.type = Preconditions.checkNotNull(type);
			this.allowNull = allowNull;
			this.includeInput = includeInput;
			// A null hide set behaves like an empty one.
			if (hide != null) {
				this.hide = hide;
			} else {
				this.hide = ImmutableSet.of();
			}
		}

		/**
		 * Special class that provides elements for a ComboViewer
		 * 
		 * @param type
		 *            type of objects to include
		 * @param allowNull
		 *            should the list contain a single element to allow setting
		 *            the combo to "null"
		 * @param includeInput
		 *            should the list include the value of "input", i.e. the
		 *            "parent" object of the elements offered
		 * @param hide
		 *            exceptions in the form of single elements to be excluded
		 */
		@SafeVarargs
		public <K extends T> CommandContainerContentProvider(Class<T> type, boolean allowNull, boolean includeInput,
				K... hide) {
			// ImmutableSet.copyOf throws NullPointerException for a null array or a null element.
			this(type, allowNull, includeInput, ImmutableSet.copyOf(hide));
		}

		/**
		 * Special class that provides elements for a ComboViewer
		 * 
		 * @param type
		 *            type of objects to include
		 */
		public CommandContainerContentProvider(Class<T> type) {
			// This resolves to the varargs constructor with no hidden elements.
			this(type, false, false);
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object[] getElements(Object inputElement) {
			if (!(inputElement instanceof CommandContainer)) {
				ErrorReport.reportWithStack("The input must be a CommandContainer");
				// A non-CommandContainer input yields null rather than an empty array.
				return null;
			}
			CommandContainer cc = (CommandContainer) inputElement;
			List<T> elemsList = Lists.newArrayList();
			// The input itself is listed only when includeInput is set and it is an instance of
			// type.
			if (includeInput && type.isInstance(cc)) {
				elemsList.add((T) cc);
			}
			for (T t : Iterables.filter(cc.getCommands(), type)) {
				if (!hide.contains(t)) {
					elemsList.add(t);
				}
			}
			// Sorting happens before the null entry is added, so nullElement always stays first.
			Collections.sort(elemsList, commandNameComparator);
			Object[] elems = elemsList.toArray();
			if (!allowNull) {
				return elems;
			}
			// Example: three commands give a four-element array with nullElement at index 0.
			// Callers compare against nullElement by identity.
			Object[] dest = new Object[elemsList.size() + 1];
			dest[0] = nullElement;
			System.arraycopy(elems, 0, dest, 1, elemsList.size());
			return dest;

		}

	}

	/**
	 * Get the first command containing this object
	 * 
	 * @param obj
	 *            the object
	 * @return the query object itself if a command, else the first parent
	 *         command, else null if none
	 */
	public static Command getFirstCommand(EObject obj) {
		while (obj != null && !(obj instanceof Command)) {
			obj = obj.eContainer();
		}
		return (Command) obj;
	}

	/**
	 * Get the "outer" command containing this object
	 * 
	 * @param obj
	 *            the object
	 * @return the last parent command, that may be the object itself
	 */
	public static Command getOuterCommand(EObject obj) {
		Command cmd = null;
		while (obj != null) {
			// The loop keeps overwriting cmd, so the outermost command wins.
			if (obj instanceof Command) {
				cmd = (Command) obj;
			}
			obj = obj.eContainer();
		}
		return cmd;
	}

	/**
	 * A function to get the "outer" command, i.e. the last parent that is a
	 * command, that will be the object itself if it is a command
	 */
	public static final Function<EObject, Command> outerCommandFnc = new Function<EObject, Command>() {
		@Override
		public Command apply(EObject obj) {
			return CommandsUtils.getOuterCommand(obj);
		}
	};

	/**
	 * Compute all the objects linked to the initial collection. The returned
	 * objects may still include the initial objects. An object is considered
	 * "related" when there is an association or reference between the object and
	 * the initial collection of objects.
	 * 
	 * @param modelResource
	 *            resource containing the model
	 * @param objects
	 *            initial collection of objects
	 * @return all the objects linked to the initial collection of objects using
	 *         any kind of reference
	 */
	public static ImmutableSet<EObject> getRelatedObjects(Resource modelResource, Collection<EObject> objects) {

		Set<EStructuralFeature.Setting> allSettings = Sets.newHashSet();
		// Only incoming references are collected. The result holds the objects that refer to one
		// of the given objects, not the objects they refer to.
		Map<EObject, Collection<EStructuralFeature.Setting>> map = EcoreUtil.UsageCrossReferencer.findAll(objects,
				modelResource);
		for (Collection<EStructuralFeature.Setting> settings : map.values()) {
			allSettings.addAll(settings);
		}

		return ImmutableSet.copyOf(Iterables.transform(allSettings, EStructuralFeature.Setting::getEObject));

	}

	/**
	 * Returns all the direct or indirect dependencies for this object
	 * 
	 * @param obj
	 *            the command
	 * @return the recursive dependencies
	 */
	public static ImmutableSet<Referrable> getAllDependenciesFor(Command obj) {
		return getAllDependenciesFor(obj, Sets.newIdentityHashSet());
	}

	private static ImmutableSet<Referrable> getAllDependenciesFor(Command obj, Set<Command> expanded) {
		// A command is expanded once, so dependsOn links that form a cycle terminate. Shared
		// dependencies are collapsed by the set builder.
		ImmutableSet.Builder<Referrable> deps = ImmutableSet.builder();
		for (Referrable d : obj.dependsOn()) {
			deps.add(d);
			if (d instanceof Command && expanded.add((Command) d)) {
				deps.addAll(getAllDependenciesFor((Command) d, expanded));
			}
		}
		return deps.build();
	}

	/**
	 * Build the list of all containers of this object, including itself. The
	 * resulting list starts from the hierarchically lowest elements (the object
	 * itself) and goes up to the root container.
	 * 
	 * @param obj
	 *            the object
	 * @return a list containing the object and all the containers of the object
	 */
	public static List<EObject> getContainerList(EObject obj) {
		// A linked list lets getPath remove leading elements through reversed views cheaply.
		List<EObject> ret = Lists.newLinkedList();
		while (obj != null) {
			ret.add(obj);
			obj = obj.eContainer();
		}
		return ret;
	}

	/**
	 * Returns the list of elements forming the path between source and target,
	 * including source, target, and the objects in between. If the objects are
	 * not in the same hierarchy, only containment in-between is considered and
	 * a direct link is not considered
	 * 
	 * @param source
	 *            the source object
	 * @param target
	 *            the target object
	 * @return the path
	 */
	public static List<EObject> getPath(EObject source, EObject target) {
		// Siblings, or a direct container/child pair, form a two-element path without walking the
		// hierarchy. A null source or target throws NullPointerException.
		if (source.eContainer() == target.eContainer() || source.eContainer() == target
				|| source == target.eContainer()) {
			return Lists.newArrayList(source, target);// simple case
		}
		// Example: source A/B/C and target A/D give sourceList [C, B, A] and targetList [A, D]. A
		// is removed from both, the walk stops at B vs D, and the result is [C, B, D].
		List<EObject> sourceList = getContainerList(source);
		List<EObject> targetList = Lists.reverse(getContainerList(target));

		// Remove common elements
		Iterator<EObject> it1 = Lists.reverse(sourceList).iterator();
		Iterator<EObject> it2 = targetList.listIterator();
		while (it1.hasNext() && it2.hasNext()) {
			EObject e1 = it1.next();
			EObject e2 = it2.next();
			if (e1 != e2) {
				break;
			}
			// stop at first common
			if (e1 == source || e1 == target) {
				it1.remove();
				break;
			}
			it1.remove();
			it2.remove();
		}

		List<EObject> ret = Lists.newArrayListWithCapacity(sourceList.size() + targetList.size());
		ret.addAll(sourceList);
		ret.addAll(targetList);
		return ret;
	}

	/**
	 * Find the "outer-most" parent of this object that is an instance of a
	 * CommandContainer. If several containers of this object are
	 * CommandContainers, the outer-most one is returned.
	 * 
	 * @param obj
	 *            the object
	 * @return the outer-most parent that is a CommandContainer, or null if none
	 */
	public static CommandContainer getOutmostCommandContainer(EObject obj) {
		CommandContainer cc = null;
		while (obj != null) {
			// The loop keeps overwriting cc, so the outermost container wins.
			if (obj instanceof CommandContainer) {
				cc = (CommandContainer) obj;
			}
			obj = obj.eContainer();
		}
		return cc;
	}

	/**
	 * Create a list of new objects instantiating the given list of types
	 * 
	 * @param types
	 *            the collection of types
	 * @return the instances of each given type
	 */
	@SuppressWarnings("unchecked")
	public static <T extends EObject> List<T> createNew(Iterable<EClass> types) {
		List<T> ret = Lists.newLinkedList();
		for (EClass c : types) {
			ret.add((T) EcoreUtil.create(c));
		}
		return ret;
	}

	public static void fixDanglingReferences(Collection<Command> cmds, Resource eResource,
			Iterable<Resource> ePlatformResources) {
		// The set is fixed before any reference is changed, so all commands see the same available
		// set.
		ImmutableSet<Command> availableCmds = ImmutableSet.copyOf(cmds);
		for (Command cmd : cmds) {
			fixDanglingReferences(cmd, availableCmds, eResource, ePlatformResources);
		}
	}

	public static void fixDanglingReferences(final Command cmd, ImmutableSet<Command> availableCmds,
			Resource eResource, Iterable<Resource> ePlatformResources) {
		// Visits the command itself and then everything it contains.
		Iterator<EObject> it = Iterators.concat(Iterators.singletonIterator(cmd), cmd.eAllContents());
		while (it.hasNext()) {
			innerFixDanglingReferences(it.next(), availableCmds, eResource, ePlatformResources);
		}
	}

	/**
	 * Check the EReferences of an object. If some are not pointing to actual,
	 * available objects, try to fix them by looking up an object with the same
	 * ID. In a single-valued reference the target is replaced by the found
	 * object (or null); in a many-valued reference the dangling target is
	 * removed and the found object, if any, is added.
	 */
	private static void innerFixDanglingReferences(final EObject eObject, ImmutableSet<Command> availableCmds,
			Resource eResource, Iterable<Resource> ePlatformResources) {

		// Any object inside an available command counts as a valid target, not only the commands
		// themselves.
		ImmutableSet.Builder<EObject> avObjBuilder = ImmutableSet.builder();
		for (Command cmd : availableCmds) {
			avObjBuilder.add(cmd);
			avObjBuilder.addAll(cmd.eAllContents());
		}
		ImmutableSet<EObject> availableObjs = avObjBuilder.build();

		@SuppressWarnings("unchecked")
		EContentsEList.FeatureIterator<EObject> it = (EContentsEList.FeatureIterator<EObject>) eObject
				.eCrossReferences().iterator();
		// The references are listed before any is changed: removing and adding entries while
		// iterating would skip or overrun some of them.
		List<EObject> targets = Lists.newArrayList();
		List<EReference> features = Lists.newArrayList();
		while (it.hasNext()) {
			targets.add(it.next());
			features.add((EReference) it.feature());
		}
		for (int i = 0; i < targets.size(); i++) {
			EObject oRef = targets.get(i);
			EReference eRef = features.get(i);

			// EClasses do not use IDs and do not have to be fixed
			if (availableObjs.contains(oRef) || oRef instanceof EClass)
				continue;

			// Targets without an ID cannot be matched and keep their current reference.
			String id = EcoreUtil.getID(oRef);
			if (id == null) {
				continue;
			}

			// The command's own resource is searched first, then the platform resources in
			// iteration order; the first match wins.
			EObject replacement = getElementByID(eResource, id);
			if (replacement == null) {
				for (Resource ePlatformResource : ePlatformResources) {
					replacement = getElementByID(ePlatformResource, id);
					if (replacement != null) {
						break;
					}
				}
			}

			if (eRef.isMany()) {
				@SuppressWarnings("unchecked")
				Collection<Object> coll = (Collection<Object>) eObject.eGet(eRef);
				// The replacement is appended at the end, so the original position in the list is
				// not kept.
				coll.remove(oRef);
				if (replacement != null) {
					coll.add(replacement);
				}
			} else {
				eObject.eSet(eRef, replacement);
			}

		}
	}

	public static final Predicate<Referrable> generatePredicateFromSwitch(final Switch<Boolean> s) {
		return new Predicate<Referrable>() {
			@Override
			public boolean apply(Referrable input) {
				return s.doSwitch(input);
			}
		};
	}

	/**
	 * Copy the attributes (with the exception of the ID) of the given object
	 * into the other given objects. Both objects must be from the same exact
	 * class and that class must not have any kind of containment feature.
	 * 
	 * @param src
	 *            the source object
	 * @param dst
	 *            the destination object
	 */
	public static void copy(EObject src, EObject dst) {
		Preconditions.checkArgument(src.eClass() == dst.eClass());
		// Only attributes are copied; references of dst are left untouched.
		Preconditions.checkArgument(src.eClass().getEAllContainments().isEmpty());

		EClass type = src.eClass();
		for (EAttribute a : type.getEAllAttributes()) {
			// ID attributes are skipped so dst keeps its own identity.
			if (a.isID()) { // skip ID
				continue;
			}
			Object v = src.eGet(a);
			dst.eSet(a, v);
		}
	}

	/**
	 * Represents a function getting the eClass of the given object
	 */
	public static final Function<EObject, EClass> FUNCTION_ECLASS = new Function<EObject, EClass>() {
		@Override
		public EClass apply(EObject obj) {
			if (obj == null) {
				return null;
			}
			return obj.eClass();
		}
	};

	/**
	 * Get all the concrete subclasses of a given EClass
	 * 
	 * @param superClass
	 *            the eClass that is present in an Ecore Model
	 * @return the list of all concrete EClasses that are a sub-class of the
	 *         given EClass.
	 */
	public static final List<EClass> getConcreteSubClasses(EClass superClass) {
		Preconditions.checkNotNull(superClass);
		List<EClass> subClasses = Lists.newArrayList();
		EPackage.Registry reg = EPackage.Registry.INSTANCE;
		// The key set is iterated from a copy, so packages registered while getEPackage loads a
		// descriptor do not disturb the loop. The superclass itself is included when it is
		// concrete, because isSuperTypeOf holds for a class and itself.
		for (String nsURI : ImmutableSet.copyOf(reg.keySet())) {
			EPackage pkg = reg.getEPackage(nsURI);
			for (EClassifier c : pkg.getEClassifiers()) {
				if (c instanceof EClass) {
					EClass eClass = (EClass) c;
					if (!eClass.isAbstract() && superClass.isSuperTypeOf(eClass)) {
						subClasses.add(eClass);
					}
				}
			}
		}
		return subClasses;

	}

	/**
	 * Returns all contained commands (transitively) from a given command
	 * container
	 * 
	 * @param initial
	 *            the command container
	 * @return all commands directly or hierarchically contained in the given
	 *         command container
	 */
	public static Set<Command> getContainedCommands(CommandContainer initial) {
		Set<Command> innerCommands = Sets.newHashSet();
		ImmutableSet<CommandContainer> commandContainers = ImmutableSet.of(initial);
		// Walks one containment level per pass. It ends because containment is a tree. The initial
		// container itself is never added to the result.
		while (!commandContainers.isEmpty()) {
			Set<Command> newCommands = commandContainers.stream().flatMap(cc -> cc.getCommands().stream())
					.collect(Collectors.toSet());
			innerCommands.addAll(newCommands);
			commandContainers = ImmutableSet.copyOf(Iterables.filter(newCommands, CommandContainer.class));
		}
		return innerCommands;
	}

	/**
	 * @return true if the command status is DONE, SUBMITTED, STOPPING, RUNNING,
	 *         QUEUED, PAUSED or AVAILABLE
	 */
	public static boolean isCommandActive(KernelCommand e) {
		// Any other status, including null, gives false.
		if (e.getStatus() == KernelStatus.DONE
				|| e.getStatus() == KernelStatus.SUBMITTED
				|| e.getStatus() == KernelStatus.STOPPING
				|| e.getStatus() == KernelStatus.RUNNING
				|| e.getStatus() == KernelStatus.QUEUED
				|| e.getStatus() == KernelStatus.PAUSED
				|| e.getStatus() == KernelStatus.AVAILABLE) {
			return true;
		}
		return false;
	}

	public static <T extends Referrable & NamedElement> void handleNamespaceChange(EObject containerObj,
			LambdaUtils.ParametrizedCallable<T> forEachInvolvedObj) {
		// Only direct children are visited, and only those that are both Referrable and
		// NamedElement.
		for (EObject obj : containerObj.eContents()) {
			if (obj instanceof Referrable && obj instanceof NamedElement) {
				@SuppressWarnings("unchecked")
				T cmd = (T) obj;
				forEachInvolvedObj.call(cmd);
			}
		}
	}

	/**
	 * Join namespace id and element name
	 */
	public static String getIdWithNamespace(final String namespace, final NamedElement element) {
		// Example: namespace "ns" and name "run" give "ns::run". A null name is joined as "null".
		return namespace + "::" + element.getName();
	}
}
