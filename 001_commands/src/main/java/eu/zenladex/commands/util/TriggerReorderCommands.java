package eu.zenladex.commands.util;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import eu.zenladex.commands.AutoDependency;
import eu.zenladex.commands.CommandContainer;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.Model;
import eu.zenladex.commands.Referrable;
import eu.zenladex.utils.Debug;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.JavaUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Reorders commands to ensure that dependencies are satisfied.
 */
public class TriggerReorderCommands implements IDisposable {

	private final TransactionalEditingDomain		editingDomain;
	private final ResourceSetListenerImpl	listener;

	/**
	 * @param modelResource
	 *            mandatory
	 * @param model
	 *            mandatory
	 * @param editingDomain
	 *            mandatory
	 * @param filter
	 *            additional filter for the notifications that trigger the reordering
	 */
	public TriggerReorderCommands(final Resource modelResource, final Model model, final TransactionalEditingDomain editingDomain,
			final NotificationFilter filter) {
		// NOT_TOUCH drops notifications that change no value, so re-setting an unchanged value
		// does not trigger reordering.
		this.listener = new ResourceSetListenerImpl(NotificationFilter.NOT_TOUCH.and(new ModelChangeFilter(modelResource)).and(NotificationFilter.createFeatureFilter(CommandsPackage.Literals.COMMAND_CONTAINER__COMMANDS).or(filter))) {

			@Override
			public Command transactionAboutToCommit(final ResourceSetChangeEvent event) {
				try {
					// Returning null when already ordered avoids a command, and so avoids extra
					// move notifications, in every matching transaction.
					if (ordered(model)) {
						return null;
					}
					// The moves run as a triggered RecordingCommand inside the committing
					// transaction.
					return new RecordingCommand(TriggerReorderCommands.this.editingDomain) {
						@Override
						protected void doExecute() {
							reorder(model);
						}
					};
				} catch (final Exception e) {
					ErrorReport.report(e);
					return null;
				}
			}
		};

		this.editingDomain = editingDomain;

		editingDomain.addResourceSetListener(this.listener);

		try {
			// Runs once at construction with a null event, which the listener body never reads, so
			// an unordered model is fixed at once.
			final Command cmd = this.listener.transactionAboutToCommit(null);
			if (cmd != null) {
				editingDomain.getCommandStack().execute(cmd);
			}
		} catch (final RollbackException e) {
			ErrorReport.report(e);
		}
	}

	@Override
	public void dispose() {
		this.editingDomain.removeResourceSetListener(this.listener);
	}

	/**
	 * @param cc
	 *            the container to check, nested containers included
	 * @return <code>true</code> if <code>cc</code> is already well ordered
	 */
	public static boolean ordered(final CommandContainer cc) {
		return ordered(CommandsCache.getDependencyCache(), cc, JavaUtils.<AutoDependency> emptySet(AutoDependency.class));
	}

	/**
	 * A command is in order when all its dependencies are available. Available means provided
	 * internally by the container, passed in from outside, or provided by earlier siblings. Nested
	 * containers see only the AutoDependency entries available before them.
	 */
	private static boolean ordered(final CommandsCache<eu.zenladex.commands.Command, Referrable> depCache, final CommandContainer cc, final Iterable<AutoDependency> availableOutside) {
		final Set<Referrable> available = Sets.newHashSet(cc.providesInternally());
		Iterables.addAll(available, availableOutside);
		for (final eu.zenladex.commands.Command cmd : cc.getCommands()) {
			if (!checkOrdering(cmd, available, depCache)) {
				return false;
			}
			if ((cmd instanceof CommandContainer) && !ordered(depCache, (CommandContainer) cmd, Iterables.filter(available, AutoDependency.class))) {
				return false;
			}
			available.addAll(cmd.provides());
		}
		return true;
	}

	/**
	 * Moves the commands of <code>cc</code> (and of its nested containers) so that each one comes after the commands
	 * providing its dependencies; commands whose dependencies cannot be satisfied are moved to the end.
	 * 
	 * @param cc
	 *            the container to reorder
	 */
	public static void reorder(final CommandContainer cc) {
		reorder(CommandsCache.getDependencyCache(), cc, JavaUtils.<AutoDependency> emptySet(AutoDependency.class));
	}

	/**
	 * This is a greedy stable pass. Satisfied commands keep their relative order, and after each
	 * one is placed, pending commands it unblocks follow at once. For [A needs x, B provides x]
	 * the result is [B, A].
	 */
	private static void reorder(final CommandsCache<eu.zenladex.commands.Command, Referrable> depCache, final CommandContainer cc, final Iterable<AutoDependency> availableOutside) {
		final EList<eu.zenladex.commands.Command> commands = cc.getCommands();
		final Set<Referrable> available = Sets.newHashSet(cc.providesInternally());
		Iterables.addAll(available, availableOutside);
		final List<eu.zenladex.commands.Command> pending = Lists.newLinkedList();
		final List<eu.zenladex.commands.Command> out = Lists.newArrayListWithCapacity(commands.size());
		for (final eu.zenladex.commands.Command cmd : commands) {
			if (checkOrdering(cmd, available, depCache)) {
				if (Debug.isEnabledExplicitly()) {
					Debug.log(cmd.getId() + " has satisfied deps (" + CommandsUtils.toString(available) + ")");
				}
				addCommand(depCache, out, cmd, available);
				eu.zenladex.commands.Command p = null;
				// This repeats, because placing one pending command can satisfy another.
				while ((p = getFromPending(available, pending, depCache)) != null) {
					addCommand(depCache, out, p, available);
				}
			} else {
				if (Debug.isEnabledExplicitly()) {
					Debug.log(cmd.getId() + " does not have satisfied deps (" + CommandsUtils.toString(available) + ")");
				}
				pending.add(cmd);
			}
		}
		if (Debug.isEnabled() && !pending.isEmpty()) {
			final StringBuilder sb = new StringBuilder("Command with unsatisfied deps:");
			for (final eu.zenladex.commands.Command cmd : pending) {
				final Set<Referrable> missing = Sets.difference(ImmutableSet.copyOf(depCache.get(cmd)), available);
				sb.append("\n  ").append(CommandsUtils.commandToString(cmd)).append(" required: ").append(CommandsUtils.toString(missing));
			}
			Debug.log(sb.toString());
		}
		// Commands that never become satisfied go last, in their original relative order.
		out.addAll(pending);

		// out holds exactly the list's commands, so moving each to the next index produces the new
		// order without adding or removing any.
		int pos = 0;
		for (final eu.zenladex.commands.Command c : out) {
			commands.move(pos++, c);
		}
	}

	private static void addCommand(final CommandsCache<eu.zenladex.commands.Command, Referrable> depCache, final List<eu.zenladex.commands.Command> out,
			final eu.zenladex.commands.Command cmd, final Set<Referrable> available) {
		out.add(cmd);
		if (cmd instanceof CommandContainer) {
			// A nested container is reordered when it is placed, with the AutoDependencies
			// available at that point.
			reorder(depCache, (CommandContainer) cmd, Iterables.filter(available, AutoDependency.class));
		}
		available.addAll(cmd.provides());
	}

	private static eu.zenladex.commands.Command getFromPending(final Set<Referrable> available, final Iterable<eu.zenladex.commands.Command> pending,
			final CommandsCache<eu.zenladex.commands.Command, Referrable> depCache) {
		for (final Iterator<eu.zenladex.commands.Command> it = pending.iterator(); it.hasNext();) {
			final eu.zenladex.commands.Command next = it.next();
			if (checkOrdering(next, available, depCache)) {
				it.remove();
				return next;
			}
		}
		return null;
	}

	private static boolean checkOrdering(final eu.zenladex.commands.Command cmd, final Set<Referrable> available,
			final CommandsCache<eu.zenladex.commands.Command, Referrable> depCache) {
		// A command with no dependencies is always satisfied.
		return available.containsAll(depCache.get(cmd));
	}

}
