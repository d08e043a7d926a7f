/*
 * Builds titled form sections for an element editor, either placed on their own with grid layout
 * data via build, or side by side in a shared row via createRow. Subclasses supply the title, the
 * client control and whether all their values are defaults. buildWithoutLayout picks the section
 * style from required, hasAllDefaltValues and the "ElementEditor_ExpandAdvanced" preference,
 * creates the section, then asks createContent for its client. Layout data is added only by the
 * caller that owns the parent's layout.
 */
package eu.zenladex.commands.provider.elementEditor;

import com.google.common.collect.Iterables;

import eu.zenladex.commands.provider.zenlaDexCommandsEditPlugin;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class AbstractSection {

	/**
	 * Row container whose horizontal FillLayout with 5 pixel spacing is fixed at construction, so
	 * every section placed in it gets an equal share of the row.
	 */
	public static final class RowComposite extends Composite{
	
		public static final int MIN_WIDTH =  250;
	
		/**
		 * Number of sections the row was created for; the composite itself does not use it beyond
		 * getnSections.
		 */
		private final int nSections;
	
		/**
		 * Private, so rows are only created through createRow.
		 */
		private RowComposite(final Composite parent, final int style, final int nSections) {
			super(parent, style);
	
			this.nSections = nSections;
			FillLayout layout = new FillLayout(SWT.HORIZONTAL);
			layout.spacing = 5;
			// Goes through super because the overridden setLayout below refuses any layout.
			super.setLayout(layout);
		}
	
		@Override
		public void setLayout(Layout layout) {
			// Any later layout is reported and dropped, which keeps the cast in getLayout valid.
			ErrorReport.reportWithStack("Cannot change the layout of a RowComposite!!!");
		}
	
		@Override
		public FillLayout getLayout() {
			return (FillLayout) super.getLayout();
		}
	
		public int getnSections() {
			return nSections;
		}
	
		/**
		 * Only flips the FillLayout type between horizontal and vertical; the children keep their
		 * order.
		 */
		public void setRotation(final boolean horizontal){
			if(horizontal){
				getLayout().type = SWT.HORIZONTAL;
			}
			else{
				getLayout().type = SWT.VERTICAL;
			}
		}
	}

	/**
	 * Required sections get only a title bar; optional ones also get a twistie so they can be
	 * collapsed.
	 */
	protected final boolean required;

	public AbstractSection(boolean required) {
		super();
		this.required = required;
	}

	public boolean isRequired() {
		return required;
	}

	/**
	 * The GridData fills the cell and grabs horizontal space only, so the parent must use a
	 * GridLayout.
	 */
	public void build(final BindingManager bindings, final FormToolkit toolkit, final Composite parent){
		Control section = buildWithoutLayout(bindings, toolkit, parent);
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	private Control buildWithoutLayout(final BindingManager bindings, final FormToolkit toolkit, final Composite parent){
		int style = Section.TITLE_BAR;

		if(!required){
			style |= Section.TWISTIE;
			final boolean expandAll = getPropertyBoolean("ElementEditor_ExpandAdvanced");
			// Optional sections start expanded when the preference is set. Otherwise they expand
			// only when hasAllDefaltValues is false. With no plugin or no preference store, the
			// preference reads as false. The style opens them before their content reads the state.
			if(expandAll || !hasAllDefaltValues()){
				style |= Section.EXPANDED;
			}
		}

		// paintBordersFor lets the toolkit draw form-style borders around the section's child
		// controls.
		Section section = toolkit.createSection(parent, style);
		toolkit.paintBordersFor(section);
		section.setText(getTitle());

		// createContent receives the section as parent, and the control it returns becomes the
		// client.
		section.setClient(createContent(bindings, toolkit, section));

		return section;
	}

	/**
	 * Answers false when the plugin or its preference store is missing; otherwise it returns the
	 * stored boolean.
	 */
	private static boolean getPropertyBoolean(String propertyName){
		zenlaDexCommandsEditPlugin.Implementation plugin = zenlaDexCommandsEditPlugin.getPlugin();

		if(plugin == null){
			return false;
		}

		IPreferenceStore preferenceStore = plugin.getPreferenceStore();

		if(preferenceStore == null){
			return false;
		}

		return preferenceStore.getBoolean(propertyName);
	}

	protected abstract String getTitle();

	protected abstract Control createContent(final BindingManager bindings, final FormToolkit toolkit,
			final Section section);

	protected abstract boolean hasAllDefaltValues();

	/**
	 * An empty input returns before anything is created. Otherwise each section goes through
	 * buildWithoutLayout instead of build, because the row's FillLayout sizes the children and
	 * GridData on them would not apply. For three sections, each takes a third of the row's width,
	 * less the spacing.
	 */
	public static void createRow(final BindingManager bindings, final FormToolkit formToolkit,
			final Composite body, final AbstractSection ...pSections){
		Iterable<AbstractSection> sections = JavaUtils.notNull(pSections);

		final int nSections = Iterables.size(sections);

		if(nSections <= 0){
			// Nothing to be done.
			return;
		}

		// Create the layout
		Composite row = new RowComposite(body, SWT.NONE, nSections);

		// Add the row to the form
		formToolkit.adapt(row);
		row.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Add the sections
		for(AbstractSection section : sections){
			section.buildWithoutLayout(bindings, formToolkit, row);
		}
	}

	/**
	 * The label is centered in its grid cell and grabs spare horizontal space, so the parent must
	 * use a GridLayout.
	 */
	public static void createInfoLabel(final Composite tab, final FormToolkit toolkit, final String message) {
		Label lbl = toolkit.createLabel(tab, message);
		lbl.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
	}

	public static void noInfoRequired(Composite tab, FormToolkit toolkit) {
		createInfoLabel(tab, toolkit, "No other information required");
	}
}
