/*
 * Creates instances of the two concrete model classes and converts the package's data types to and
 * from strings. create, createFromString and convertToString each switch on the classifier ID
 * defined in CommandsPackage and throw IllegalArgumentException for any other ID. init prefers a
 * factory already registered under the package namespace URI and otherwise builds a new one. Int
 * and long arrays are written as comma-and-space lists that the matching parsers read back after
 * trimming each entry. KernelStatus goes through its enum literal and double arrays through
 * DoubleArray.
 */
package eu.zenladex.commands.impl;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import eu.zenladex.commands.CommandsFactory;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.KernelStatus;
import eu.zenladex.commands.LibraryLink;
import eu.zenladex.commands.Model;
import eu.zenladex.commands.datatypes.DoubleArray;
import eu.zenladex.commands.datatypes.IntArray;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class CommandsFactoryImpl extends EFactoryImpl implements CommandsFactory {
    /**
     * Creates the default factory implementation.
     */
    public static CommandsFactory init() {
        try {
            // The registry may already hold a factory for this namespace URI, and if so that
            // shared instance is returned.
            CommandsFactory theCommandsFactory = (CommandsFactory) EPackage.Registry.INSTANCE.getEFactory(CommandsPackage.eNS_URI);
            if (theCommandsFactory != null) {
                return theCommandsFactory;
            }
        } catch (Exception exception) {
            // A failed lookup is only logged, and control falls through to creating a new factory.
            EcorePlugin.INSTANCE.log(exception);
        }
        return new CommandsFactoryImpl();
    }

    /**
     * Creates an instance of the factory.
     */
    public CommandsFactoryImpl() {
        super();
    }

    @Override
    public EObject create(EClass eClass) {
        // Only MODEL and LIBRARY_LINK reach a constructor. Every other classifier, including the
        // abstract classes, throws.
        switch (eClass.getClassifierID()) {
            case CommandsPackage.MODEL:
                return createModel();
            case CommandsPackage.LIBRARY_LINK:
                return createLibraryLink();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    @Override
    public Object createFromString(EDataType eDataType, String initialValue) {
        switch (eDataType.getClassifierID()) {
            case CommandsPackage.KERNEL_STATUS:
                return createKernelStatusFromString(eDataType, initialValue);
            case CommandsPackage.EINT_ARRAY:
                return createEIntArrayFromString(eDataType, initialValue);
            case CommandsPackage.EDOUBLE_ARRAY:
                return createEDoubleArrayFromString(eDataType, initialValue);
            default:
                throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
        }
    }

    @Override
    public String convertToString(EDataType eDataType, Object instanceValue) {
        switch (eDataType.getClassifierID()) {
            case CommandsPackage.KERNEL_STATUS:
                return convertKernelStatusToString(eDataType, instanceValue);
            case CommandsPackage.EINT_ARRAY:
                return convertEIntArrayToString(eDataType, instanceValue);
            case CommandsPackage.EDOUBLE_ARRAY:
                return convertEDoubleArrayToString(eDataType, instanceValue);
            default:
                throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
        }
    }

    @Override
    public Model createModel() {
        ModelImpl model = new ModelImpl();
        return model;
    }

    @Override
    public LibraryLink createLibraryLink() {
        LibraryLinkImpl libraryLink = new LibraryLinkImpl();
        return libraryLink;
    }

    public KernelStatus createKernelStatusFromString(EDataType eDataType, String initialValue) {
        // KernelStatus.get looks up the literal string and returns null when none matches, which
        // is turned into an exception naming the data type.
        KernelStatus result = KernelStatus.get(initialValue);
        if (result == null)
            throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
        return result;
    }

    public String convertKernelStatusToString(EDataType eDataType, Object instanceValue) {
        // Null stays null. Any other value is written with toString, which for an enum literal is
        // the text that KernelStatus.get reads back.
        return instanceValue == null ? null : instanceValue.toString();
    }

    /**
     * Convert a comma-separated string to an array of ints.
     */
    public IntArray createEIntArrayFromString(EDataType eDataType, String initialValue) {
        // Null or blank is read as empty, as an empty array is written. Trailing empty entries are
        // dropped by split: " 1, 2,3," gives {1, 2, 3}. A blank middle entry such as "1,,2" throws.
        String[] split = Strings.nullToEmpty(initialValue).isBlank() ? new String[0] : initialValue.split(",");
        int[] ret = new int[split.length];
        for (int i = 0; i < ret.length; i++)
            ret[i] = Integer.parseInt(split[i].trim());
        return new IntArray(ret);
    }

    /**
     * Convert an array of ints to a comma-separated string.
     */
    public String convertEIntArrayToString(EDataType eDataType, Object instanceValue) {
        // For example, {1, 2, 3} is written as "1, 2, 3", and createEIntArrayFromString trims each
        // entry when it reads this back. An empty array gives an empty string. Any value that is
        // not an IntArray fails the cast.
        return Joiner.on(", ").join(Ints.asList(((IntArray) instanceValue).getValue()));
    }

    /**
     * Convert a comma-separated string to an array of longs.
     */
    public long[] createELongArrayFromString(EDataType eDataType, String initialValue) {
        // Each entry is trimmed before parsing, so "4, 5" gives {4, 5}.
        String[] split = Strings.nullToEmpty(initialValue).split(",");
        long[] ret = new long[split.length];
        for (int i = 0; i < ret.length; i++)
            ret[i] = Long.parseLong(split[i].trim());
        return ret;
    }

    /**
     * Convert an array of longs to a comma-separated string.
     */
    public String convertELongArrayToString(EDataType eDataType, Object instanceValue) {
        // Uses the same separator as the int array form and expects a raw long[].
        return Joiner.on(", ").join(Longs.asList((long[]) instanceValue));
    }

    /**
     * Convert a string to an array of doubles.
     */
    public DoubleArray createEDoubleArrayFromString(EDataType eDataType, String initialValue) {
        // The accepted text format is defined entirely by DoubleArray.fromString.
        return DoubleArray.fromString(initialValue);
    }

    /**
     * Convert an array of doubles to a string using the default conversion.
     */
    public String convertEDoubleArrayToString(EDataType eDataType, Object instanceValue) {
        // Uses the superclass's default conversion. For a value to load again, that text must be
        // accepted by DoubleArray.fromString.
        return super.convertToString(eDataType, instanceValue);
    }

    @Override
    public CommandsPackage getCommandsPackage() {
        // getEPackage is the package this factory belongs to, and the cast assumes it is the
        // commands package.
        return (CommandsPackage) getEPackage();
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static CommandsPackage getPackage() {
        // Returns the static package instance rather than the package this factory object belongs
        // to.
        return CommandsPackage.eINSTANCE;
    }

} //CommandsFactoryImpl
