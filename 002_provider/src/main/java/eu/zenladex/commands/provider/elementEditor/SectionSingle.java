/*
 * Builds a form section for a single editor, whose control becomes the section's content with no
 * label created here. A toolbar is made in the section header only when the editor needs one. Its
 * enabled state is bound to the editor's getControlEnabled and, for an optional section, to the
 * expansion state as well. The title is the editor's feature name unless one is given.
 */
package eu.zenladex.commands.provider.elementEditor;

import eu.zenladex.gui.utils.databindings.DataBindingUtils;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class SectionSingle extends AbstractSection {

	private final Editor<?> editor;
	private final String title;

	public SectionSingle(boolean required, Editor<?> editor) {
		super(required);
		this.editor = editor;
		this.title = editor.featureName();
	}

	public SectionSingle(boolean required, String title, Editor<?> editor) {
		super(required);
		this.editor = editor;
		this.title = title;
	}

	@Override
	protected String getTitle() {
		return title;
	}

	@Override
	protected Control createContent(BindingManager bindings,
			FormToolkit toolkit, final Section section) {

		ToolBar toolbar;

		// A toolbar is created only when the editor asks for one; on Linux it also gets the form's
		// toolbar background colour. When no toolbar is needed, the editor receives null.
		if (editor.isToolbarRequired()) {
			toolbar = new ToolBar(section, 393216);
			toolkit.paintBordersFor(toolbar);
			/* HACK */
			if ("linux".equals(Platform.getOS()))
				toolbar.setBackground(toolkit.getColors().getColor(IFormColors.TB_BG));
			section.setTextClient(toolbar);
		} else {
			toolbar = null;
		}

		// The section itself is the parent, so the editor builds straight into the section.
		Control control = editor.build(toolkit, section, bindings, toolbar);

		if (toolbar != null) {
			IObservableValue modelObservable;

			// Unlike SectionMultiple, enablement comes from the editor's own getControlEnabled
			// rather than from bindings.getModifiable.
			if (required) {
				modelObservable = editor.getControlEnabled(bindings);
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
						editor.getControlEnabled(bindings),
						expanded
				);
			}

			bindings.bindValue(SWTObservables.observeEnabled(toolbar),
					modelObservable);
		}

		return control;
	}

	/**
	 * Delegates to the single editor's default-value check.
	 */
	@Override
	protected boolean hasAllDefaltValues() {
		return editor.hasDefalutValue();
	}

}
