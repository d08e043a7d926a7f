/*
 * Turns an EMF model of commands into a tree of ICommand nodes and then into text. Each EObject
 * becomes one node, named and valued by its class annotations. Its attributes and non-containment
 * references become properties, and the objects it contains become child nodes, visited
 * recursively in annotation order. The public write and convert methods all end in the private
 * convert(ICommand, EObject), which builds each node under the parent it is given. write(Model)
 * also prefixes one "' using" line per EPackage whose classes occur in the model, sorted by
 * namespace URI.
 */
package eu.zenladex.commands.util;

import com.google.common.base.Functions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.primitives.Doubles;
import com.google.common.primitives.Ints;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandContainer;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.Model;
import eu.zenladex.commands.datatypes.DoubleArray;
import eu.zenladex.commands.datatypes.IntArray;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.serialize.ICmdCreator;
import eu.zenladex.utils.serialize.ICommand;
import eu.zenladex.utils.serialize.IProperty;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public class CommandsWriter {

	/**
	 * The Command-Converter. Since we only need one instance of it: make it a singleton
	 */
	public static final CommandsWriter singleton = new CommandsWriter();
	private final boolean skipDefaults = false;

	/**
	 * singleton
	 */
	private CommandsWriter() {
	}

	/**
	 * Maps an attribute's data type to a property type. Enums are written as strings. IntArray and
	 * DoubleArray map to vector types even when the attribute is single-valued, and
	 * convertAttribute tells them apart again by instance class. Any other type is reported and
	 * yields null.
	 */
	private static IProperty.TYPE getPropertyType(EAttribute attribute) {
		final boolean many = attribute.isMany();
		final EDataType eType = attribute.getEAttributeType();

		if (eType instanceof EEnum)
			return many ? IProperty.TYPE.VSTRING : IProperty.TYPE.STRING;
		else {
			final Class<?> type = eType.getInstanceClass();
			if (type == boolean.class || type == Boolean.class)
				return many ? IProperty.TYPE.VBOOL : IProperty.TYPE.BOOL;
			else if (type == double.class || type == Double.class)
				return many ? IProperty.TYPE.VDOUBLE : IProperty.TYPE.DOUBLE;
			else if (type == int.class || type == Integer.class)
				return many ? IProperty.TYPE.VINT : IProperty.TYPE.INT;
			else if (type == String.class)
				return many ? IProperty.TYPE.VSTRING : IProperty.TYPE.STRING;
			else if (type == IntArray.class)
				return IProperty.TYPE.VINT;
			else if (type == DoubleArray.class)
				return IProperty.TYPE.VDOUBLE;
			else {
				ErrorReport.report("Unknown type: " + type); //$NON-NLS-1$
				return null;
			}
		}
	}

	/**
	 * Converts a collection of commands into the children of a new root command.
	 * 
	 * @param cmds
	 * @return the root command holding the converted commands
	 */
	public ICommand convert(final Iterable<Command> cmds) {
		// The root has no name or value; it only holds each converted command as a child.
		return convert(ICmdCreator.singleton.newCommand(null, null), cmds);
	}

	public String write(Model m) {
		StringBuilder sb = new StringBuilder();
		for (EPackage pkg : getUsedPackages(m))
			sb.append("' using ").append(pkg.getNsURI()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(convert(m.getCommands()).asString());
		return sb.toString();
	}

	/**
	 * Collects the packages of the classes of every object below root, plus the packages of all
	 * their supertypes; eAllContents does not visit root itself. The tree set orders packages by
	 * namespace URI and keeps one package per URI, so the header order in write does not depend on
	 * traversal order.
	 */
	private static Set<EPackage> getUsedPackages(EObject root) {
		Set<EPackage> pkgs = Sets.newTreeSet(new Comparator<EPackage>() {
			@Override
			public int compare(EPackage p1, EPackage p2) {
				if (p1 == null)
					return -1;
				if (p2 == null)
					return 1;
				String nsUri1 = p1.getNsURI();
				String nsUri2 = p2.getNsURI();
				return nsUri1.compareTo(nsUri2);
			}
		});
		TreeIterator<EObject> it = root.eAllContents();
		while (it.hasNext()) {
			EObject o = it.next();
			EClass oClass = o.eClass();
			pkgs.add(oClass.getEPackage());
			for (EClass superType : oClass.getEAllSuperTypes())
				pkgs.add(superType.getEPackage());
		}
		return pkgs;
	}

	/**
	 * Serializes a single command tree without the package header that write(Model) emits.
	 */
	public String write(Command c) {
		return convert(c).asString();
	}

	/**
	 * Returns a tree-like representation of the received command {@link ICommand}
	 * 
	 * @param c
	 *            the command to convert
	 * @return a tree-like representation of the command
	 */
	public ICommand convert(final Command c) {
		// A null parent makes the resulting command a root.
		return convert(null, c);
	}

	/**
	 * Updates the parent-{@link ICommand} by adding the converted elements of a collection.
	 * 
	 * @param parent
	 * @param collection
	 * @return the very same parent, now holding the converted elements in its tree
	 */
	private ICommand convert(final ICommand parent, final Iterable<? extends EObject> collection) {
		for (final EObject cmd : collection)
			convert(parent, cmd);
		return parent;
	}

	/**
	 * Updates the parent-{@link ICommand} by adding the conversion of one specified input object.
	 * 
	 * @param parent
	 *            the ICommand in which the new commands must be added to
	 * @param c
	 *            input command
	 */
	private ICommand convert(final ICommand parent, final EObject c) {
		final EClass eClass = c.eClass();

		final String name = ParserUtils.getCommandName(eClass);
		final String value = ParserUtils.getCommandValue(eClass);

		final ICommand cmd = ICmdCreator.singleton.newCommand(parent, name, value);

		// Attributes are added first, then references to other objects written as id strings, then
		// contained objects as children. This fixes the order of properties and children in the
		// output.
		for (final EAttribute a : eClass.getEAllAttributes())
			convertAttribute(cmd, c, a);

		for (final EReference r : eClass.getEAllReferences()) {
			if (!r.isContainment())
				convertReference(cmd, c, r);
		}

		final EList<EReference> allContainments = eClass.getEAllContainments();
		// Containments are sorted by their ordering annotation, which is 0 when absent, and ties
		// keep their position in getEAllContainments through the explicit ordering. For example,
		// orderings A=2, B=0, C=0 give B, C, A. Ordering.explicit accepts every element here
		// because it is built from the same list.
		Ordering<EReference> order = Ordering.from(new Comparator<EReference>() {
			@Override
			public int compare(EReference o1, EReference o2) {
				int v1 = ParserUtils.getCommandOrdering(o1);
				int v2 = ParserUtils.getCommandOrdering(o2);
				return Ints.compare(v1, v2);
			}
		}).compound(Ordering.explicit(allContainments));
		for (final EReference r : order.sortedCopy(allContainments))
			convertContainment(cmd, c, r);

		/*
		 * Case of CommandContainer
		 */

		if (c instanceof CommandContainer)
			convert(cmd, ((CommandContainer) c).getCommands());

		return cmd;
	}

	/**
	 * Converts the attribute a into a property of cmd
	 * 
	 * @param cmd
	 * @param o
	 * @param a
	 */
	@SuppressWarnings("unchecked")
	private void convertAttribute(final ICommand cmd, final EObject o, final EAttribute a) {
		// Transient attributes are never written.
		if (a.isTransient())
			return;

		final IProperty.TYPE aType = getPropertyType(a);

		// getPropertyType has already reported the bare type; this report adds the owning class
		// and attribute name.
		if (aType == null) {
			ErrorReport
					.report("Attribute " + a.getEContainingClass().getName() + "." //$NON-NLS-1$ //$NON-NLS-2$
							+ a.getName() + " has an unsupported type: " //$NON-NLS-1$
							+ a.getEAttributeType().getInstanceClass().getName());
			return;
		}
		Object val = o.eGet(a);

		// A missing or empty multi-valued attribute produces no property at all.
		if (a.isMany() && (val == null || ((Collection<?>) val).isEmpty()))
			return;

		// A single null value falls back to the attribute's default, and with no default the
		// attribute is omitted.
		if (val == null) {
			final Object defaultValue = a.getDefaultValue();
			if (defaultValue == null)
				return;
			val = a.getDefaultValue();
		}

		switch (aType) {
		case DOUBLE:
			cmd.addProperty(ICmdCreator.singleton.newDoubleProperty(a.getName(), (double) val));
			break;
		case INT:
			cmd.addProperty(ICmdCreator.singleton.newIntegerProperty(a.getName(), (int) val));
			break;
		case STRING:
			cmd.addProperty(ICmdCreator.singleton.newStringProperty(a.getName(), val.toString()));
			break;
		case BOOL:
			cmd.addProperty(ICmdCreator.singleton.newBoolProperty(a.getName(), (boolean) val));
			break;
		case VDOUBLE:
			// Each DoubleArray becomes its own property under the attribute's name, so a
			// many-valued attribute holding [1.0, 2.0] and [3.0] yields two properties of two and
			// one elements. A plain many-valued double attribute yields one property holding the
			// whole list.
			if (a.getEAttributeType().getInstanceClass() == DoubleArray.class) {
				Collection<DoubleArray> values = a.isMany() ? (Collection<DoubleArray>) val
						: ImmutableList.of((DoubleArray) val);
				for (DoubleArray v : values) {
					cmd.addProperty(ICmdCreator.singleton.newDoubleProperty(a.getName(), Doubles.asList(v.getValue())));
				}
				break;
			} else {
				cmd.addProperty(ICmdCreator.singleton.newDoubleProperty(a.getName(), (Collection<Double>) val));
				break;
			}
		case VINT:
			// As for VDOUBLE, each IntArray gives one property, while a plain integer list gives a
			// single property.
			if (a.getEAttributeType().getInstanceClass() == IntArray.class) {
				Collection<IntArray> values = a.isMany() ? (Collection<IntArray>) val
						: ImmutableList.of((IntArray) val);
				for (IntArray v : values) {
					cmd.addProperty(ICmdCreator.singleton.newIntegerProperty(a.getName(), Ints.asList(v.getValue())));
				}
				break;
			} else {
				cmd.addProperty(ICmdCreator.singleton.newIntegerProperty(a.getName(), (Collection<Integer>) val));
				break;
			}
		case VSTRING:
			// Enum literals and other values go through toString, matching the STRING case for
			// single values.
			cmd.addProperty(ICmdCreator.singleton.newStringProperty(a.getName(),
					Collections2.transform((Collection<?>) val, Functions.toStringFunction())));
			break;
		case VBOOL:
			cmd.addProperty(ICmdCreator.singleton.newBoolProperty(a.getName(), (Collection<Boolean>) val));
			break;
		default:
			ErrorReport.report("Unexpected type: " + aType); //$NON-NLS-1$
			return;
		}
	}

	/**
	 * Converts the reference r into a property of cmd.
	 * 
	 * @param cmd
	 * @param o
	 * @param r
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void convertReference(final ICommand cmd, final EObject o, final EReference r) {
		if (r.isTransient())
			return;

		// Only references whose target type is Referrable are written, because each target is
		// serialized as its namespaced id string; other references are reported and skipped.
		if (!CommandsPackage.Literals.REFERRABLE.isSuperTypeOf(r.getEReferenceType())) {
			ErrorReport
					.report("Unexpected reference to " + r.getEReferenceType().getName()); //$NON-NLS-1$
			return;
		}

		final Object val = o.eGet(r);
		if (val == null)
			return;

		// An empty list is omitted, like a null single target.
		if (r.isMany() && ((Collection<?>) val).isEmpty())
			return;

		final IProperty<?> property;

		if (r.isMany())
			property = ICmdCreator.singleton.newStringProperty(r.getName(),
					CommandsUtils.toStringsWithNamespace((Collection) val));
		else
			property = ICmdCreator.singleton.newStringProperty(r.getName(),
					CommandsUtils.commandToStringWithNamespace((EObject) val));

		cmd.addProperty(property);
	}

	/**
	 * Converts the objects contained through r into child commands of cmd.
	 * 
	 * @param cmd
	 * @param o
	 * @param r
	 */
	@SuppressWarnings("unchecked")
	private void convertContainment(final ICommand cmd, final EObject o, final EReference r) {
		if (r.isTransient())
			return;

		// The commands of a CommandContainer are skipped here because convert adds them itself,
		// after all other containments.
		if (r == CommandsPackage.Literals.COMMAND_CONTAINER__COMMANDS)
			return;

		final Object val = o.eGet(r);
		if (val == null)
			return;

		if (r.isMany() && ((Collection<?>) val).isEmpty())
			return;

		// A single contained object becomes one child, and a list becomes one child per element,
		// in list order.
		if (!r.isMany()) {
			convert(cmd, (EObject) val);
		} else {
			convert(cmd, (Collection<? extends EObject>) val);
		}
	}

}
