/*
 * Lays out element editor sections as tabs of a plain SWT tab folder inside a wizard, with a Reset
 * button under the folder. Editors ask getTab for a composite per tab name; it creates the tab and
 * its scrolled form on first use and reuses them afterwards. done must be called after all content
 * is added so each form lays out and reflows. The Reset button's enabled state is bound to the
 * binding manager's modifiable value when there is anything to reset.
 */
package eu.zenladex.commands.provider.elementEditor.wizard;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import eu.zenladex.commands.provider.elementEditor.BindingManager;
import eu.zenladex.commands.provider.elementEditor.ITabManager;

import java.util.Map;

import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class TabManagerWizard implements ITabManager {

    protected final FormToolkit toolkit;
    private final TabFolder tabFolder;
    /**
     * Maps each tab name to its scrolled form; getTab fills it on first request and done walks it.
     */
    protected final Map<String, ScrolledForm> tabs = Maps.newHashMap();

    public TabManagerWizard(final Composite parent, final BindingManager bindings) {
        this.toolkit = new FormToolkit(parent.getDisplay());

        // composite of the standard tabs
        final Composite container = new Composite(parent, SWT.NONE);

        final GridLayout layout = new GridLayout(1, false);
        // Negative margins shrink the space between the folder and button and the container's
        // edges.
        layout.marginTop = -5;
        layout.marginBottom = -5;
        layout.marginLeft = -5;
        layout.marginRight = -5;
        container.setLayout(layout);

        tabFolder = new TabFolder(container, SWT.NONE);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // reset bindings button
        final Button reset = new Button(container, SWT.NONE);
        reset.setText("Reset");
        // When nothing can be reset the button stays disabled; otherwise its enabled state follows
        // getModifiable through a binding.
        if (bindings.hasSomethingToReset()) {
            bindings.bindValue(SWTObservables.observeEnabled(reset), bindings.getModifiable());
        } else {
            reset.setEnabled(false);
        }
        final GridData layoutData = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        layoutData.heightHint = 30;
        layoutData.widthHint = 100;
        reset.setLayoutData(layoutData);
        reset.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                bindings.reset();
            }
        });
    }

    /**
     * Leaves the tab folder null; only the toolkit is supplied.
     */
    protected TabManagerWizard(final FormToolkit toolkit) {
        this.toolkit = toolkit;
        this.tabFolder = null;
    }

    @Override
    public FormToolkit getToolkit() {
        return toolkit;
    }

    @Override
    public boolean hasTab(final String tab) {
        // Reports every tab as available, since getTab creates any tab on demand.
        return true;
    }

    @Override
    public Composite getTab(final String tab) {

        ScrolledForm form = tabs.get(Preconditions.checkNotNull(tab));

        if (form == null) {

            // compute the new position of the tab
            int pos = tabFolder.getItemCount();
            // The command tab is appended at the current end, while any other new tab goes before
            // an existing advanced tab and command tab; with tabs Advanced and Command present, a
            // new tab gets position 2 - 1 - 1 = 0 and becomes first.
            if (!tab.equals(TAB_COMMAND)) {
                if (tabs.containsKey(TAB_ADVANCED)) {
                    pos--;
                }

                if (tabs.containsKey(TAB_COMMAND)) {
                    pos--;
                }
            }

            final TabItem tabItem = new TabItem(tabFolder, SWT.NONE, pos);
            tabItem.setText(tab);
            // Whichever tab is inserted at index 0 becomes the selected tab.
            if ((pos == 0)) {
                tabFolder.setSelection(tabItem);
            }

            form = toolkit.createScrolledForm(tabFolder);
            tabItem.setControl(form);
            tabs.put(tab, form);

            // Each tab body is a single-column grid that the editor fills.
            form.getBody().setLayout(new GridLayout(1, false));

            toolkit.paintBordersFor(form);
        }

        return form.getBody();
    }

    /**
     * Re-lays out each form body and recomputes each form's scroll extent once the editor has
     * filled the tabs.
     */
    public void done() {
        for (final ScrolledForm f : tabs.values()) {
            f.getBody().layout(true);
            f.reflow(true);
        }
    }
}
