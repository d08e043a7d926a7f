/*
 * Wraps ElementSelectionPage in a one-page wizard whose options can either be passed in or be
 * gathered from the typed elements provided by the commands of a command container. Finishing
 * always succeeds, and the chosen elements are read back from the page through getSelection.
 */
package eu.zenladex.commands.provider.elementEditor.wizard;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.CommandContainer;
import eu.zenladex.commands.Referrable;
import eu.zenladex.commands.util.CommandsUtils;

import java.util.Collection;

import org.eclipse.jface.wizard.Wizard;

public class ElementSelectionWizard<T extends Referrable> extends Wizard {

    private final ElementSelectionPage<T> selectionPage;

    public ElementSelectionWizard(final int style, final Collection<? extends T> options,
            final Collection<?> hide, final String windowTitle, final String description) {

        if (windowTitle != null) {
            this.setWindowTitle(windowTitle);
        }

        this.selectionPage = new ElementSelectionPage<T>(style, options, hide);
        if (description != null) {
            this.selectionPage.setDescription(description);
        }
    }

    public ElementSelectionWizard(final int style, final CommandContainer cc, final Class<T> type,
            final Collection<?> hide, final String windowTitle, final String description) {

        this(style, calculateOptions(cc, type), hide, windowTitle, description);
    }

    /**
     * Adds every element of the given type provided by any command in the container to a tree set
     * ordered by the command name comparator, so the result is sorted and elements that compare
     * equal under it are kept only once.
     */
    public static <T extends Referrable> Collection<T> calculateOptions(final CommandContainer cc,
            final Class<T> type) {

        final Collection<T> options = Sets.newTreeSet(CommandsUtils.commandNameComparator);

        for (final Command cmd : cc.getCommands()) {
            for (final T t : Iterables.filter(cmd.provides(), type)) {
                options.add(t);
            }
        }

        return options;
    }

    @Override
    public void addPages() {
        addPage(this.selectionPage);
    }

    @Override
    public boolean performFinish() {
        // No work is needed on finish because the page already holds the selection.
        return true;
    }

    public ImmutableSet<T> getSelection() {
        // Returns null if the page never received a selection change.
        return this.selectionPage.getSelection();
    }
}
