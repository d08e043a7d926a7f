/*
 * Builds a form section that stacks several editors in a two-column grid, each row holding a label
 * and then the editor's control. If any editor asks for a toolbar, one toolbar is placed in the
 * section header and shared by all editors. Its enabled state is bound to the model's modifiable
 * state and, for an optional section, to the section's expansion as well. hasAllDefaltValues
 * answers for the editors together.
 */
package eu.zenladex.commands.provider.elementEditor;

import eu.zenladex.gui.utils.databindings.DataBindingUtils;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class SectionMultiple extends AbstractSection {

	private final String title;
	private final Editor<?>[] editors;

	public SectionMultiple(boolean required, String title, Editor<?>... editors) {
		super(required);
		this.title = title;
		this.editors = editors;
	}

	@Override
	protected String getTitle() {
		return title;
	}

	@Override
	protected Control createContent(BindingManager bindings,
			FormToolkit toolkit, final Section section) {

		final Composite composite = toolkit.createComposite(section);
		toolkit.paintBordersFor(composite);
		// Two columns: the label on the left, the editor control on the right; the negative
		// margins cancel GridLayout's default margins.
		GridLayout layout = new GridLayout(2, false);
		layout.marginBottom = -5;
		layout.marginLeft = -5;
		layout.marginTop = -5;
		layout.marginRight = -5;
		composite.setLayout(layout);

		ToolBar toolbar = null;

		// Only the first editor that needs a toolbar triggers its creation. Every editor then
		// receives the same toolbar, or null when none needs one.
		for (Editor<?> editor : editors) {
			if (editor.isToolbarRequired()) {
				toolbar = new ToolBar(section, 393216);
				toolkit.paintBordersFor(toolbar);
				section.setTextClient(toolbar);
				break;
			}
		}

		// Each label is created before build runs, because an editor such as
		// EditorTextWithTwoReferenceList restyles the parent's last child when it is a Label.
		for (Editor<?> editor : editors) {
			Label label = toolkit.createLabel(composite, editor.featureName());
			label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

			Control control = editor.build(toolkit, composite, bindings, toolbar);
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		}

		// A required section enables the toolbar from bindings.getModifiable() alone. An optional
		// section combines that with its expansion state through DataBindingUtils.and.
		if (toolbar != null) {
			IObservableValue modelObservable;

			if (required) {
				modelObservable = bindings.getModifiable();
			} else {
				// Starts from the section's state and follows its expansion changes.
				final WritableValue expanded = new WritableValue(section.isExpanded(), Boolean.class);
				section.addExpansionListener(new ExpansionAdapter() {
					@Override
					public void expansionStateChanged(ExpansionEvent e) {
						expanded.setValue(section.isExpanded());
					}
				});

				modelObservable = DataBindingUtils.and(bindings,
						bindings.getModifiable(),
						expanded
				);
			}

			bindings.bindValue(SWTObservables.observeEnabled(toolbar),
					modelObservable);
		}

		return composite;
	}

	/**
	 * Stops at the first editor without a default value, and returns true for an empty editor
	 * list.
	 */
	@Override
	protected boolean hasAllDefaltValues() {
		for (Editor<?> editor : editors) {
			if (!editor.hasDefalutValue()) return false;
		}
		return true;
	}

}
