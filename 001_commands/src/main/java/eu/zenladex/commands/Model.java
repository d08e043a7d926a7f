package eu.zenladex.commands;

/**
 * <!-- begin-user-doc -->
 * Root object of the metamodel that represents a 'Command-like'
 * Notebook file. A {@link Model} contains lists of {@link Command}
 * objects. The hierarchy of {@link Command} objects gives rise to
 * procedure/execution trees that can be inspected.
 * <!-- end-user-doc -->
 *
 * @see eu.zenladex.commands.CommandsPackage#getModel()
 * @model
 * @generated
 */
public interface Model extends CommandContainer {
} // Model
