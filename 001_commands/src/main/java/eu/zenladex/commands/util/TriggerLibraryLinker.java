package eu.zenladex.commands.util;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import eu.zenladex.commands.CommandsFactory;
import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.KernelCommand;
import eu.zenladex.commands.LibraryLink;
import eu.zenladex.commands.Model;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.IDisposable;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Updates link libraries in the model to a minimal set (i.e. only the libraries that are required by kernel commands)
 */
public class TriggerLibraryLinker implements IDisposable {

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
	 *            additional filter for the notifications that trigger the update
	 * @param requiredLibs the set of library names that should always be linked
	 */
	public TriggerLibraryLinker(final Resource modelResource, final Model model, final TransactionalEditingDomain editingDomain,
			final NotificationFilter filter, final ImmutableSet<String> requiredLibs) {
		// Fires only for changes in the model resource that touch the commands list or match the
		// extra filter.
		this.listener = new ResourceSetListenerImpl(new ModelChangeFilter(modelResource).and(NotificationFilter.createFeatureFilter(CommandsPackage.Literals.COMMAND_CONTAINER__COMMANDS).or(filter))) {

			@Override
			public Command transactionAboutToCommit(final ResourceSetChangeEvent event) {
				try {
					final List<Command> commands = Lists.newLinkedList();

					final Map<String, LibraryLink> libs = Maps.newHashMap();
					final Set<String> linkedLibs = Sets.newHashSet();
					final Set<String> allRequiredLibs = Sets.newHashSet();
					allRequiredLibs.addAll(requiredLibs);
					// idx is the position each queued add will land on, counted after the queued
					// removes and adds before it. For [K needs "m"], idx is 0 at K, so the link
					// goes in front of K and idx becomes 1.
					int idx = -1;
					for (final eu.zenladex.commands.Command cmd : model.getCommands()) {
						idx++;
						if (cmd instanceof LibraryLink) {
							final LibraryLink libraryLink = (LibraryLink) cmd;
							final String libName = libraryLink.getLibname();
							// The first link for a name is kept, and later links with the same
							// name are queued for removal.
							if (linkedLibs.add(libName)) {
								libs.put(libName, libraryLink);
							} else {
								commands.add(RemoveCommand.create(TriggerLibraryLinker.this.editingDomain, cmd));
								// The removed duplicate no longer occupies a slot, so later insert
								// positions move back by one.
								idx--;
							}
						} else if (cmd instanceof KernelCommand) {
							for (final String lib : ((KernelCommand) cmd).getRequiredLibraries()) {
								allRequiredLibs.add(lib);
								// A link that only appears after this command counts as missing. A
								// new one is inserted in front, and the later one is then removed
								// as a duplicate.
								if (!linkedLibs.contains(lib)) {
									final LibraryLink newLib = CommandsFactory.eINSTANCE.createLibraryLink();
									newLib.setLibname(lib);
									commands.add(AddCommand.create(TriggerLibraryLinker.this.editingDomain, model,
											CommandsPackage.Literals.COMMAND_CONTAINER__COMMANDS, newLib, idx));
									idx++;
									linkedLibs.add(lib);
								}
							}
						}
					}
					// Added links are always in allRequiredLibs, so this difference holds only existing
					// links and libs.get finds each one.
					for (final String libName : Sets.difference(linkedLibs, allRequiredLibs)) {
						final LibraryLink lib = libs.get(libName);
						commands.add(RemoveCommand.create(TriggerLibraryLinker.this.editingDomain, model, CommandsPackage.Literals.COMMAND_CONTAINER__COMMANDS, lib));
					}
					// Null means nothing to add to the committing transaction. A single command is
					// returned without a compound wrapper.
					if (commands.isEmpty()) {
						return null;
					} else if (commands.size() == 1) {
						return commands.get(0);
					} else {
						return new CompoundCommand(commands);
					}

				} catch (final Exception e) {
					// Errors are reported and swallowed, so the user's transaction still commits
					// without the fix-up.
					ErrorReport.report(e);
					return null;
				}
			}
		};

		this.editingDomain = editingDomain;

		editingDomain.addResourceSetListener(this.listener);

		try {
			// Runs once at construction to bring the model into shape now. The listener body never
			// reads the event, so null is accepted.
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
}
