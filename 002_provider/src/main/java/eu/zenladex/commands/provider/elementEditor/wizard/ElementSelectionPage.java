/*
 * Shows a filterable, sorted list of candidate elements in a wizard page and records which of them
 * the user picks. createControl wires the viewer so that every selection change rebuilds the
 * immutable selection set. It marks the page complete only when that set is non-empty and
 * refreshes the Select All and Deselect All buttons through update. Elements in the hide
 * collection never appear, and the text filter narrows the list further as the user types. Callers
 * read the result with getSelection once the wizard has run.
 */
package eu.zenladex.commands.provider.elementEditor.wizard;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import eu.zenladex.commands.Referrable;
import eu.zenladex.commands.provider.elementEditor.StructuredViewerAutomaticFilter;
import eu.zenladex.commands.util.CommandsUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ElementSelectionPage<T extends Referrable> extends WizardPage {

    public static final String PAGE_NAME = ElementSelectionPage.class.getName();

    private final int style;
    /**
     * Candidate elements given to the viewer as input, and walked again by getSelectables to
     * decide what Select All covers.
     */
    private final Collection<? extends T> options;
    /**
     * Elements to keep out of the list; only contains is called on it.
     */
    private final Collection<?> hide;

    /**
     * Stays null until the first selection change event, so getSelection returns null if the user
     * never touches the list.
     */
    private ImmutableSet<T> selection;
    private ListViewer listViewer;
    private Button btnSelectAll;
    private Button btnDeselectAll;

    public ElementSelectionPage(final int style, final Collection<? extends T> options,
            final Collection<?> hide) {
        super(PAGE_NAME);

        this.setTitle("Select an Element");
        this.style = style;
        this.options = options;
        this.hide = hide;
    }

    @Override
    public void createControl(final Composite parent) {

        final Composite container = new Composite(parent, SWT.NONE);
        setControl(container);
        container.setLayout(new GridLayout());

        final FilterTextCustom filterComp = new FilterTextCustom(container);
        filterComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        final Text filterText = filterComp.getFilterControl();

        // Only the SWT.MULTI bit of the constructor style matters here: with it set the list
        // allows several selected entries, otherwise only one; other style bits are not passed on.
        listViewer = new ListViewer(container, (((style & SWT.MULTI) != 0) ? SWT.MULTI : SWT.SINGLE)
                | SWT.BORDER | SWT.V_SCROLL);
        listViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        listViewer.getControl().setFocus();
        listViewer.setContentProvider(ArrayContentProvider.getInstance());
        listViewer.setLabelProvider(CommandsUtils.commandsLabelProvider);
        // Drops any element contained in hide and ignores the parent element, which is why
        // getSelectables can call it with a null parent.
        listViewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(final Viewer viewer, final Object parentElement,
                    final Object element) {
                return !hide.contains(element);
            }
        });

        // Overriding setText refreshes the button states after each filter change, because the set
        // of elements the user sees may have changed.
        final StructuredViewerAutomaticFilter filter = new StructuredViewerAutomaticFilter(
                listViewer) {
            @Override
            public void setText(final String text) {
                super.setText(text);
                ElementSelectionPage.this.update();
            }
        };
        filterText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(final ModifyEvent e) {
                filter.setText(filterText.getText());
            }
        });
        // The default comparator orders entries by the text the label provider returns for them.
        listViewer.setComparator(new ViewerComparator());

        listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                final ImmutableSet.Builder<T> builder = ImmutableSet.builder();
                final Iterator<?> it = ((IStructuredSelection) event.getSelection()).iterator();
                while (it.hasNext()) {
                    final Object o = it.next();
                    // Null entries are skipped because the Guava immutable set builder rejects
                    // nulls.
                    if (o != null) {
                        builder.add((T) o);
                    }
                }
                selection = builder.build();
                // An empty selection keeps the page incomplete, so the wizard cannot finish or
                // advance until something is picked.
                setPageComplete(!selection.isEmpty());

                ElementSelectionPage.this.update();
            }
        });

        final Composite bottom = new Composite(container, SWT.NONE);
        bottom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final GridLayout layout = new GridLayout(2, false);
        layout.marginTop = -5;
        layout.marginBottom = -5;
        layout.marginLeft = -5;
        layout.marginRight = -5;
        bottom.setLayout(layout);
        btnSelectAll = new Button(bottom, SWT.NONE);
        btnSelectAll.setText("Select All");
        btnSelectAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Selects every option that passes the viewer's filters, not just the entries
                // already selected.
                listViewer.setSelection(new StructuredSelection(ElementSelectionPage.this
                        .getSelectables()));
                ElementSelectionPage.this.update();
            }
        });
        btnDeselectAll = new Button(bottom, SWT.NONE);
        btnDeselectAll.setText("Deselect All");
        btnDeselectAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                listViewer.setSelection(new StructuredSelection(StructuredSelection.EMPTY));
                ElementSelectionPage.this.update();
            }
        });

        // The container is looked up once, here; if the page has no wizard or container at this
        // point, double-click navigation is never installed.
        final IWizardContainer wizardContainer = (getWizard() == null ? null : getWizard()
                .getContainer());
        if (wizardContainer != null) {
            listViewer.addDoubleClickListener(new IDoubleClickListener() {
                @Override
                public void doubleClick(final DoubleClickEvent event) {
                    // Double-click moves to the following page when there is one; in a single-page
                    // wizard nothing happens.
                    final IWizardPage nextPage = ElementSelectionPage.this.getNextPage();
                    if (nextPage != null) {
                        wizardContainer.showPage(nextPage);
                    }
                }
            });
        }

        // Starts incomplete because nothing is selected yet; the input is set after all listeners
        // are in place, so the update call that follows sees the full list.
        setPageComplete(false);
        listViewer.setInput(options);
        update();
    }

    /**
     * Returns, in the order of options, the options that every filter currently on the viewer
     * accepts; each filter's select is called with the viewer and a null parent element.
     */
    private List<T> getSelectables() {
        final List<T> selectedList = Lists.newLinkedList();
        for (final T currElement : options) {
            boolean selectable = true;
            for (final ViewerFilter currFilter : listViewer.getFilters()) {
                selectable = selectable && currFilter.select(listViewer, null, currElement);
            }
            if (selectable) {
                selectedList.add(currElement);
            }
        }
        return selectedList;
    }

    private void update() {
        // Select All stays enabled while fewer elements are selected than are selectable: with 5
        // selectable and 2 selected it is enabled, with 5 of 5 it is disabled; Deselect All is
        // enabled whenever anything is selected.
        btnSelectAll.setEnabled(((IStructuredSelection) listViewer.getSelection()).size() < getSelectables().size());
        btnDeselectAll.setEnabled(!listViewer.getSelection().isEmpty());
    }

    public ImmutableSet<T> getSelection() {
        return selection;
    }
}
