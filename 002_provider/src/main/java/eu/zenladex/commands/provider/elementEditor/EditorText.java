/*
 * Edits a String, int or double attribute in one text field that is bound both ways to the
 * attribute through the editing domain. The attribute's instance class picks a strategy for each
 * direction: empty text is stored as null and a null String shows as empty, while numbers go
 * through the integer or double validators and converters. Each modification of the text pushes a
 * value, and an error decorator is attached when a binding comes back.
 */
package eu.zenladex.commands.provider.elementEditor;

import com.google.common.base.Strings;

import eu.zenladex.commands.provider.util.ErrorDecoratorUtils;
import eu.zenladex.gui.utils.databindings.DoubleToStringConverter;
import eu.zenladex.gui.utils.databindings.IntegerToStringConverter;
import eu.zenladex.gui.utils.databindings.StringToDoubleValidator;
import eu.zenladex.gui.utils.databindings.StringToIntegerValidator;
import eu.zenladex.utils.ErrorReport;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.databinding.edit.EMFEditObservables;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EditorText extends Editor<EAttribute> {

	public EditorText(ResourceLocator resourceLocator, EObject elem, EAttribute feature) {
		super(resourceLocator, elem, feature);
	}

	@Override
	public Control build(FormToolkit toolkit, Composite parent, BindingManager bindings, ToolBar toolbar) {
		// The text itself is the editor's control; no container is made and the toolbar is not
		// used.
		return createText(toolkit, parent, bindings);
	}

	protected Text createText(FormToolkit toolkit, Composite parent, BindingManager bindings) {
		Text text = toolkit.createText(parent, "");

		bindControlEnabled(bindings, text);
		Binding binding = text_binding(bindings, text);
		// Without a binding there is nothing to decorate, so a null binding gets no decorator.
		if (binding != null) {
			text_errorDecorator(text, binding);
		}

		return text;
	}

	protected void text_errorDecorator(Text text, Binding binding) {
		ErrorDecoratorUtils.getErrorDecorator(binding, text);
	}

	protected Binding text_binding(final BindingManager bindings, final Text text) {
		// SWT.Modify makes every change to the text go through the text-to-model strategy, not
		// only a change that ends with focus loss.
		return bindings.bindValue(SWTObservables.observeText(text, SWT.Modify), EMFEditObservables.observeValue(bindings.getEditingDomain(), elem, feature), text_binding_text2emf(), text_binding_emf2text());
	}

	protected UpdateValueStrategy text_binding_text2emf() {
		// This method and text_binding_emf2text branch on the same types and must stay in step, so
		// that a type accepted in one direction also has a strategy in the other. Primitive and
		// boxed classes are both checked because the instance class may be either.
		Class<?> type = feature.getEType().getInstanceClass();

		if (type == String.class) {
			return getTextToEmfStringValidationStrategy();
		} else if (type == int.class || type == Integer.class) {
			return StringToIntegerValidator.getStringToIntegerValidatingStrategy(featureName());
		} else if (type == double.class || type == Double.class) {
			return StringToDoubleValidator.getStringToDoubleValidatingStrategy(featureName());
		} else {
			// Any other type, such as boolean, is reported and yields null instead of a strategy.
			ErrorReport.report("Unexpected type: " + type + " ( from " + feature.getContainerClass().getName() + "." + feature.getName() + ")");
			return null;
		}
	}

	private static UpdateValueStrategy getTextToEmfStringValidationStrategy() {
		return new UpdateValueStrategy() {

			@Override
			public Object convert(Object value) {
				// Clearing the field stores null instead of an empty String: "" becomes null while
				// "abc" stays "abc".
				return Strings.emptyToNull((String) value);
			}

		};
	}

	protected UpdateValueStrategy text_binding_emf2text() {
		Class<?> type = feature.getEType().getInstanceClass();

		if (type == String.class) {
			return getEmfToTextStringValidationStrategy();
		} else if (type == int.class || type == Integer.class) {
			return IntegerToStringConverter.getIntegerToStringStrategy();
		} else if (type == double.class || type == Double.class) {
			return DoubleToStringConverter.getDoubleToStringStrategy();
		} else {
			ErrorReport.report("Unexpected type: " + type + " ( from " + feature.getContainerClass().getName() + "." + feature.getName() + ")");
			return null;
		}
	}

	private static UpdateValueStrategy getEmfToTextStringValidationStrategy() {
		return new UpdateValueStrategy() {

			@Override
			public Object convert(Object value) {
				// The reverse of the text-to-model conversion: a null attribute shows as "", so a
				// cleared value comes back as an empty field.
				return Strings.nullToEmpty((String) value);
			}

		};
	}
}
