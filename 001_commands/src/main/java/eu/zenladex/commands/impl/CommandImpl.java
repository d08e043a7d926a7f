package eu.zenladex.commands.impl;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandContainer;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.Referrable;
import eu.zenladex.commands.util.CommandsUtils;
import eu.zenladex.commands.util.PluginConstants;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.Tarjan;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Command</b></em>'.
 */
public abstract class CommandImpl extends ReferrableImpl implements Command {
    protected CommandImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return CommandsPackage.Literals.COMMAND;
    }

    /**
     * Protected because the id feature is declared not changeable, so it cannot be set through
     * eSet. Listeners are notified only when some are attached.
     */
    protected void setId(String newId) {
        String oldId = id;
        id = newId;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, CommandsPackage.COMMAND__ID, oldId, id));
    }

    /**
     * Returns the references of this command.
     */
    @Override
    public EList<Referrable> dependsOn() {
        // FastCompare drops duplicate references by identity rather than equals.
        return new UniqueEList.FastCompare<Referrable>(getReferences(this));
    }

    /**
     * A command provides itself.
     */
    @Override
    public EList<Referrable> provides() {
        EList<Referrable> refs = new UniqueEList.FastCompare<Referrable>();
        refs.add(this);
        return refs;
    }

    /**
     * A command has no circular dependency if and only if it is not part of a loop.<br>
     * If this command has a reference to another command, which refers back to this command, the check fails
     * and an error is added to the diagnostics for each such loop.
     */
    @Override
    public boolean hasNoCircularDependencies(DiagnosticChain diagnostics, Map<?, ?> context) {
        // A command outside any command container (e.g. nested in a feature of another command) has
        // no siblings to form a loop with, so it always passes.
        if (!(eContainer() instanceof CommandContainer)) return true;
        CommandContainer container = (CommandContainer) eContainer();
        // Maps each referrable a sibling provides to that sibling. If two siblings provide the
        // same one, the later one in list order wins.
        Map<Referrable, Command> nodeMap = Maps.newHashMap();
        for (Command c : container.getCommands())
            for (Referrable r : c.provides())
                nodeMap.put(r, c);

        // Dependencies that no sibling provides map to null and are dropped, so references outside
        // this container can never close a loop.
        List<List<Command>> loops = Tarjan.execute(this, cmd -> cmd.dependsOn().stream().map(ref -> nodeMap.get(ref)).filter(e -> e != null).distinct().collect(Collectors.toSet()));

        if (JavaUtils.containsAny(this, loops)) {
            // With no diagnostics chain the result is still false, but nothing is reported.
            if (diagnostics != null) {
                // One error is added per loop that contains this command. Loops among other
                // siblings are left for their own check.
                for (List<Command> loop : loops)
                    if (loop.contains(this))
                        diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR, PluginConstants.PLUGIN_ID, 1,
                                "Command \"" + getId() + "\" depends on loop {" + Joiner.on(" -> ").join(Iterables.transform(loop, CommandsUtils::getID)) + "}", new Object[]{this}));
            }
            return false;
        } else {
            return true;
        }
    }

} //CommandImpl
