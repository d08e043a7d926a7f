/*
 * Turns command text into an EMF Model and collects problems as ParseError entries instead of
 * throwing. read() gets an ICommand tree from the pre-parser and makes three passes over it. The
 * first pass creates EObjects through factories keyed by registry name, filling attributes and
 * containments. The second gathers the IDs of Referrable objects. The third resolves
 * non-containment references by those IDs. The factory registry is built once, when the singleton
 * is created, from the global EPackage registry, so only packages registered by then are found.
 */
package eu.zenladex.commands.util;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Booleans;
import com.google.common.primitives.Bytes;
import com.google.common.primitives.Chars;
import com.google.common.primitives.Doubles;
import com.google.common.primitives.Floats;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;
import com.google.common.primitives.Primitives;
import com.google.common.primitives.Shorts;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandsFactory;
import eu.zenladex.commands.Model;
import eu.zenladex.commands.Referrable;
import eu.zenladex.commands.datatypes.DoubleArray;
import eu.zenladex.commands.datatypes.IntArray;
import eu.zenladex.commands.datatypes.PrimitiveWrapper;
import eu.zenladex.utils.Debug;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.serialize.ICmdCreator;
import eu.zenladex.utils.serialize.ICommand;
import eu.zenladex.utils.serialize.IProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class CommandsReader {

	/**
	 * Shared instance: its factory registry is filled from EPackage.Registry.INSTANCE at class
	 * initialisation and never refreshed.
	 */
	public static final CommandsReader singleton = new CommandsReader();
	/**
	 * Keyed by getRegistryName(name, value), e.g. "foo (\"bar\")", or "foo ()" for a command
	 * without a value.
	 */
	private final Map<String, Factory> factories;

	private CommandsReader() {
		factories = createFactories();
	}

	/**
	 * Pairs an EClass with the EFactory of its package so create() yields a fresh instance of
	 * exactly that class.
	 */
	private static class Factory {

		final EClass eClass;
		final EFactory factory;

		public Factory(final EClass eClass, final EFactory factory) {
			this.eClass = eClass;
			this.factory = factory;
		}

		public EObject create() {
			return factory.create(eClass);
		}

		@Override
		public String toString() {
			return eClass.getName();
		}

	}

	/**
	 * path is the slash-separated chain of registry names (plus IDs where known) leading to the
	 * offending command or attribute.
	 */
	public static class ParseError {
		final String path;
		final String message;

		public ParseError(final String path, final String message) {
			this.path = path;
			this.message = message;
		}

		@Override
		public String toString() {
			return path + ": " + message;
		}
	}

	/**
	 * The model is returned even when errors exist, holding whatever could be built; errors are
	 * copied into an immutable list.
	 */
	public static class ParseResult {
		final Model model;
		final ImmutableList<ParseError> errors;

		public ParseResult(final Model model, final List<ParseError> errors) {
			this.model = model;
			this.errors = ImmutableList.copyOf(errors);
		}

		public Model getModel() {
			return model;
		}

		public ImmutableList<ParseError> getErrors() {
			return errors;
		}
	}

	/**
	 * The passes must run in this order: IDs are collected only after every object exists, and
	 * references are resolved only after all IDs are known, so a reference may point to a command
	 * defined later in the text. icmds maps each created EObject to its source ICommand; eobjs is
	 * the inverse view of the same map.
	 */
	public ParseResult read(final String text) {
		if (Debug.isEnabled()) {
			Debug.log("Calling preparser");
		}
		final ICommand parsedModel = ICmdCreator.singleton.parseString(text);

		if (Debug.isEnabled()) {
			Debug.log("Preparser has done");
		}
		final List<ParseError> errors = Lists.newLinkedList();
		final Map<String, EObject> ids = Maps.newHashMap();
		final BiMap<EObject, ICommand> icmds = HashBiMap.create();
		final BiMap<ICommand, EObject> eobjs = icmds.inverse();

		final Model model = CommandsFactory.eINSTANCE.createModel();
		// A command with no matching factory yields null and is left out of the model, together
		// with its whole subtree.
		for (final ICommand pCmd : parsedModel.getAllSubCmd()) {
			final Command cmd = (Command) read("", pCmd, icmds, errors);
			if (cmd != null)
				model.getCommands().add(cmd);
		}

		// Walks the ICommand tree rather than the model, using eobjs to find each command's
		// object; commands that produced no object give null, which fails the instanceof check.
		for (final ICommand pCmd : parsedModel.getAllSubCmd()) {
			collectIDs("", pCmd, ids, eobjs, errors);
		}
		for (final Command cmd : model.getCommands()) {
			readReferences("", ids, icmds, cmd, errors);
		}

		final ResourceImpl res = new ResourceImpl(URI.createURI("dummy://myURI")); // Mandatory. A resource is required to
																			// manage the ID feature
		res.setIntrinsicIDToEObjectMap(new HashMap<String, EObject>());
		res.getContents().add(model);
		return new ParseResult(model, errors);
	}

	/**
	 * The first object seen with a given ID keeps it; later ones are reported as "Duplicate ID" at
	 * their own path. A null ID goes to ErrorReport, not to the errors list.
	 */
	private void collectIDs(final String parentPath, final ICommand pCmd, final Map<String, EObject> ids,
			final BiMap<ICommand, EObject> eobjs, final List<ParseError> errors) {
		final String registryName = getRegistryName(pCmd.getName(), Strings.emptyToNull(pCmd.getValue()));
		final String path = parentPath + "/" + registryName;

		final EObject eObj = eobjs.get(pCmd);
		if (eObj instanceof Referrable) {
			final String id = ((Referrable) eObj).getId();
			if (id == null)
				ErrorReport.report("Null ID for type " + JavaUtils.getClassName(eObj));
			else if (!ids.containsKey(id)) {
				ids.put(id, eObj);
			} else {
				errors.add(new ParseError(path, "Duplicate ID"));
			}
		}

		for (final ICommand subCmd : pCmd.getAllSubCmd()) {
			collectIDs(path, subCmd, ids, eobjs, errors);
		}
	}

	/**
	 * Creates the object for one command, registers it in icmds, sets its attributes from the
	 * command's properties, recursively builds sub-commands into containments, and finally reports
	 * properties that match no feature. Returns null only when no factory matches.
	 */
	private EObject read(final String parentPath, final ICommand pCmd, final Map<EObject, ICommand> icmds,
			final List<ParseError> errors) {

		final String registryName = getRegistryName(pCmd.getName(), Strings.emptyToNull(pCmd.getValue()));
		// Not final: an ID attribute is appended below, so child paths and later errors name the
		// instance.
		String path = parentPath + "/" + registryName;
		final Factory factory = factories.get(registryName);
		if (factory == null) {
			errors.add(new ParseError(path, "Cannot locate a factory for " + registryName));
			return null;
		}

		final EClass eClass = factory.eClass;

		final EObject eObj = factory.create();
		icmds.put(eObj, pCmd);

		for (final EAttribute attribute : eClass.getEAllAttributes()) {
			if (attribute.isTransient())
				continue;
			// get result class of the attribute
			final Class<?> modelType = attribute.getEAttributeType().getInstanceClass();

			// Wrapper attributes accept only raw arrays: double[] becomes DoubleArray and int[]
			// becomes IntArray; any other value is reported as a type mismatch.
			if (PrimitiveWrapper.class.isAssignableFrom(modelType)) {
				if (attribute.isMany()) {
					final Iterable<IProperty<?>> properties = pCmd.getAllPropertiesByName(attribute.getName());
					if (properties == null)
						continue;
					final EList<Object> eList = (EList<Object>) eObj.eGet(attribute);
					for (final IProperty<?> property : properties) {
						Object value = property.getValue();
						if (value == null) {
							errors.add(new ParseError(path + " - " + attribute.getName(), "The value is null"));
							continue;
						}
						if (modelType == DoubleArray.class && value instanceof double[])
							value = new DoubleArray((double[]) value);
						else if (modelType == IntArray.class && value instanceof int[])
							value = new IntArray((int[]) value);
						else {
							errors.add(new ParseError(path + " - " + attribute.getName(), "Type mismatch: " + modelType.getName()
									+ " cannot be assigned from " + value.getClass().getName()));
							continue;
						}
						eList.add(value);
					}
				} else {

					// For a single-valued wrapper, a missing or null value is skipped silently,
					// whereas the many-valued branch above reports null elements.
					final IProperty<?> property = pCmd.getPropertyByName(attribute.getName());
					if (property == null || property.getValue() == null)
						continue;
					Object value = property.getValue();
					if (modelType == DoubleArray.class && value instanceof double[])
						value = new DoubleArray((double[]) value);
					else if (modelType == IntArray.class && value instanceof int[])
						value = new IntArray((int[]) value);
					else {
						errors.add(new ParseError(path + " - " + attribute.getName(),
								"Type mismatch: " + modelType.getName() + " cannot be assigned from "
										+ value.getClass().getName()));
						continue;
					}
					eObj.eSet(attribute, value);
				}
				continue;
			}

			final IProperty<?> property = pCmd.getPropertyByName(attribute.getName());
			if (property == null)
				continue;
			final Object propertyValue = property.getValue();
			if (propertyValue == null) {
				errors.add(new ParseError(path + " - " + attribute.getName(), "The value is null"));
				continue;
			}
			// For a many-valued attribute given an array, its component type is what gets checked;
			// a single value is checked itself and becomes a one-element list below.
			Class<?> propType = property.getValue().getClass();
			if (attribute.isMany() && propType.isArray())
				propType = propType.getComponentType();
			// Checking both the unwrapped and the wrapped type lets boxed and primitive forms
			// match either way: an Integer property has unwrap(Integer) = int, so an int attribute
			// accepts it. Enum attributes skip the check because their string value is converted
			// after.
			if (!modelType.isAssignableFrom(Primitives.unwrap(propType))
					&& !modelType.isAssignableFrom(Primitives.wrap(propType))
					&& !(attribute.getEAttributeType() instanceof EEnum)) {
				errors.add(new ParseError(path + " - " + attribute.getName(),
						"Type mismatch: " + modelType.getName() + " cannot be assigned from " + propType.getName()));
				continue;
			}
			// Many-valued values become a collection, e.g. int[]{1,2} turns into a list view [1,
			// 2] and a lone value into a one-element list.
			Object value = attribute.isMany() ? convertToCollections(property.getValue()) : property.getValue();
			// An unknown literal converts to null rather than producing an error.
			if (attribute.getEAttributeType() instanceof EEnum)
				value = convertToEnum((EEnum) attribute.getEAttributeType(), value);
			eObj.eSet(attribute, value);
			// E.g. path "/foo ()" with ID a1 becomes "/foo () (a1)".
			if (attribute.isID())
				path += " (" + value + ")";
		}

		for (final ICommand subCmd : pCmd.getAllSubCmd()) {
			final EObject contained = read(path, subCmd, icmds, errors);
			if (contained == null)
				continue;
			// The first containment in getEAllContainments order whose type accepts the child
			// wins, so when several fit, the child always goes to the earliest one.
			final EReference container = getCompatibleContainer(contained.eClass(), eClass.getEAllContainments());
			if (container == null) {
				errors.add(new ParseError(path + "/" + getRegistryName(subCmd.getName(), subCmd.getValue()),
						"Cannot find a good location to store " + contained.eClass().getName() + " in "
								+ eClass.getName()));
			} else
			if (!container.isMany()) {
				eObj.eSet(container, contained);
			} else {
				final EList<EObject> list = (EList<EObject>) eObj.eGet(container);
				list.add(contained);
			}
		}
		// Both sides are lowercased, so "Size" and "size" match here. Each property name with no
		// structural feature of the same name (attribute or reference) is listed once in the
		// error.
		final Set<String> notSupported = Sets.difference(Sets.newHashSet(Iterables.transform(pCmd.getProperties(),
				new Function<IProperty<?>, String>() {
					@Override
					public String apply(final IProperty<?> p) {
						return p.getName().toLowerCase();
					}
				})),
				Sets.newHashSet(Iterables.transform(eClass.getEAllStructuralFeatures(),
						new Function<EStructuralFeature, String>() {
							@Override
							public String apply(final EStructuralFeature f) {
								return f.getName().toLowerCase();
							}
						})));
		if (!notSupported.isEmpty())
			errors.add(new ParseError(path, "The following properties are not supported: "
					+ Joiner.on(", ").join(notSupported)));
		return eObj;
	}

	/**
	 * E.g. name " Foo " with value "Bar" gives "foo (\"bar\")"; a null value gives "foo ()".
	 * Callers in read pass emptyToNull so an empty value maps to the null form.
	 */
	private static String getRegistryName(final String name, final String value) {
		return name.trim().toLowerCase() + " (" + (value != null ? "\"" + value.toLowerCase() + "\"" : "") + ")";
	}

	/**
	 * Descends through every containment of eObj, then for each non-containment reference reads
	 * the property of the same name as one or more ID strings and looks them up in ids. Names that
	 * are not found are reported together with the sorted set of known IDs.
	 */
	private void readReferences(String path, final Map<String, EObject> ids, final Map<EObject, ICommand> icmds,
			final EObject eObj, final List<ParseError> errors) {

		// Appends the object's ID so error paths identify the instance.
		final String id = EcoreUtil.getID(eObj);
		if (id != null)
			path += " (" + id + ")";
		final ICommand pCmd = icmds.get(eObj);
		// Objects reached here should all have been created by read(); a missing source command is
		// reported and the subtree is skipped.
		if (pCmd == null) {
			errors.add(new ParseError(path, "Cannot find reference for " + eObj));
			return;
		}

		for (final EReference ref : eObj.eClass().getEAllReferences()) {
			if (ref.isContainment()) {
				Collection<EObject> contained;
				if (ref.isMany()) {
					contained = (Collection<EObject>) eObj.eGet(ref);
				} else {
					final EObject child = (EObject) eObj.eGet(ref);
					// An unset single containment becomes an empty set so the loop below handles
					// both cases alike.
					if (child == null)
						contained = ImmutableSet.of();
					else
						contained = ImmutableSet.of(child);
				}

				for (final EObject containedObject : contained) {
					readReferences(path + "/" + ref.getName(), ids, icmds, containedObject, errors);
				}
			} else {
				final IProperty<?> property = pCmd.getPropertyByName(ref.getName());
				if (property == null)
					continue;
				if (ref.isMany()) {
					final Collection<EObject> refCommands = Lists.newLinkedList();
					String[] refNames;
					// A STRING property holds a single ID; otherwise the value is taken as a
					// String array.
					if (property.getType() == IProperty.TYPE.STRING) {
						refNames = new String[] { (String) property.getValue() };
					} else {
						refNames = (String[]) property.getValue();
					}
					for (final String refName : refNames) {
						final EObject refCommand = ids.get(refName);
						if (refCommand != null) {
							refCommands.add(refCommand);
						} else {
							errors.add(new ParseError(path + " - " + ref.getName(), "Reference " + refName
									+ " not found " + Sets.newTreeSet(ids.keySet())));
						}
					}
					// Only the IDs that resolved are set; missing ones are left out of the list
					// after being reported.
					eObj.eSet(ref, refCommands);
				} else {
					String refName;
					if (property.getType() == IProperty.TYPE.STRING) {
						refName = (String) property.getValue();
					} else {
						// Given an array, a single-valued reference uses its first element only;
						// the rest are ignored.
						refName = ((String[]) property.getValue())[0];
					}
					final EObject refCommand = ids.get(refName);
					if (refCommand != null) {
						eObj.eSet(ref, refCommand);
					} else {
						errors.add(new ParseError(path + " - " + ref.getName(), "Reference " + refName
								+ " not found " + Sets.newTreeSet(ids.keySet())));
					}
				}
			}
		}
	}

	/**
	 * isSuperTypeOf is also true when the types are equal, so an exact type match qualifies.
	 */
	private static EReference getCompatibleContainer(final EClass eClass, final Iterable<EReference> containments) {
		for (final EReference containment : containments) {
			if (containment.getEReferenceType().isSuperTypeOf(eClass))
				return containment;
		}
		return null;
	}

	/**
	 * Registers every concrete EClass that has a command name under name+value. Classes marked as
	 * the factory default are also registered under the value-less name, e.g. "foo (\"bar\")" is
	 * also reachable as "foo ()". On a name clash the later put wins and ErrorReport is notified
	 * when it is enabled.
	 */
	protected Map<String, Factory> createFactories() {
		final Map<String, Factory> registry = Maps.newHashMap();
		final EPackage.Registry reg = EPackage.Registry.INSTANCE;
		// Iterates over a snapshot of the keys so lookups in the loop do not depend on the
		// registry's key set staying unchanged.
		for (final String nsURI : ImmutableSet.copyOf(reg.keySet())) {
			final EPackage pkg = reg.getEPackage(nsURI);
			final EFactory fact = reg.getEFactory(nsURI);
			for (final EClassifier classifier : pkg.getEClassifiers()) {
				if (classifier instanceof EClass) {
					final EClass eClass = (EClass) classifier;
					if (eClass.isAbstract())
						continue;
					final String name = ParserUtils.getCommandName(eClass);
					if (name == null)
						continue;
					final String value = ParserUtils.getCommandValue(eClass);
					final Factory factory = new Factory(eClass, fact);
					Factory old = registry.put(getRegistryName(name, value), factory);
					if (ErrorReport.isEnabled() && old != null)
						ErrorReport.report("Command " + old + " and " + factory + " have the same name: "
								+ getRegistryName(name, value));
					if (ParserUtils.isDefaultCommandInFactory(eClass)) {
						if (value != null) {
							old = registry.put(getRegistryName(name, null), factory);
							if (ErrorReport.isEnabled() && old != null)
								ErrorReport.report("Command " + old + " and " + factory
										+ " have the same name: " + getRegistryName(name, null));
						} else {
							// A class without a value is already registered under the value-less
							// name, so it cannot also serve as the default.
							ErrorReport.report("Command " + getRegistryName(name, value)
									+ ": cannot have a null value and be the default of the factory");
						}
					}
				}
			}
		}
		// Keys are sorted only to make the debug dump stable and readable.
		if (Debug.isEnabled()) {
			final StringBuilder sb = new StringBuilder("Registry:");
			for (final String k : Sets.newTreeSet(registry.keySet())) {
				sb.append("\n  ").append(k).append(" -> ").append(registry.get(k).toString());
			}
			Debug.log(sb.toString());
		}
		return registry;
	}

	/**
	 * Maps literal strings to Enumerator instances. A collection comes back as a lazy Collections2
	 * view that converts on access, and a lone string is converted directly.
	 */
	private static Object convertToEnum(final EEnum enumType, final Object value) {
		final Function<String, Enumerator> convertToEnum = new Function<String, Enumerator>() {

			@Override
			public Enumerator apply(final String in) {
				final EEnumLiteral eEnumLiteral = enumType.getEEnumLiteralByLiteral(in);
				if (eEnumLiteral == null)
					return null;
				return eEnumLiteral.getInstance();
			}

		};
		if (value instanceof Collection) {
			return Collections2.transform((Collection<String>) value, convertToEnum);
		} else {
			return convertToEnum.apply((String) value);
		}
	}

	/**
	 * Normalises a property value for a many-valued attribute: null stays null, a Collection is
	 * returned as is, a non-array becomes a singleton list, and an object array is copied into an
	 * ArrayList. Primitive arrays are wrapped by the matching Guava asList, which returns a list
	 * backed by the array.
	 */
	private static Collection<?> convertToCollections(final Object o) {
		if (o == null)
			return null;
		if (Collection.class.isInstance(o)) {
			return (Collection<?>) o;
		}
		final Class<? extends Object> clazz = o.getClass();
		if (!clazz.isArray()) {
			return Collections.singletonList(o);
		}
		final Class<?> base = clazz.getComponentType();
		if (!base.isPrimitive()) {
			return Lists.newArrayList((Object[]) o);
		}
		if (base == boolean.class)
			return Booleans.asList((boolean[]) o);
		if (base == char.class)
			return Chars.asList((char[]) o);
		if (base == byte.class)
			return Bytes.asList((byte[]) o);
		if (base == short.class)
			return Shorts.asList((short[]) o);
		if (base == int.class)
			return Ints.asList((int[]) o);
		if (base == long.class)
			return Longs.asList((long[]) o);
		if (base == float.class)
			return Floats.asList((float[]) o);
		if (base == double.class)
			return Doubles.asList((double[]) o);
		ErrorReport.report("Unknown type: " + base);
		return null;
	}

}
