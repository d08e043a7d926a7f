package eu.zenladex.commands.provider;

import com.google.common.collect.ImmutableList;

import eu.zenladex.commands.Command;
import eu.zenladex.commands.provider.util.CommandsEditUtils;
import eu.zenladex.commands.provider.util.ImgCommands;
import eu.zenladex.utils.ErrorReport;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;

public class CommandItemProvider extends ReferrableItemProvider {
	/**
	 * This constructs an instance from a factory.
	 * 
	 * @param adapterFactory
	 *            the adapter factory
	 */
	public CommandItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}


	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);
		}

		return itemPropertyDescriptors;
	}

	@Override
	protected boolean shouldComposeCreationImage() {
		return true;
	}

	/**
	 * This returns the label text for the adapted class. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public String getText(Object object) {
		String label = ((Command) object).getId();
		return label == null || label.length() == 0
				? getString("_UI_Command_type")
				: getString("_UI_Command_type") + " " + label;
	}

	/**
	 * This handles model notifications by calling {@link #updateChildren} to
	 * update any cached children before delegating to the superclass.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);
		super.notifyChanged(notification);
	}

	/**
	 * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s
	 * describing the children that can be created under this object. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);

	}

	/**
	 * <!-- begin-user-doc -->
	 * Overriding to add decorators!
	 * <!-- end-user-doc -->
	 */
	@Override
	protected Object overlayImage(Object object, Object image) {
		return doOverlay(object, image);
	}
	
	public static Object doOverlay(Object object, Object image) {
		try {
			Diagnostic diag = CommandsEditUtils.validate((EObject) object);
			switch (diag.getSeverity()) {
				case Diagnostic.ERROR : {
					return new ComposedImage(ImmutableList.of(image, ImgCommands.ERROR_DECORATOR.getImage()));
				}
				case Diagnostic.WARNING : {
					return new ComposedImage(ImmutableList.of(image, ImgCommands.WARNING_DECORATOR.getImage()));
				}
				case Diagnostic.INFO :
				case Diagnostic.OK :
					return image;
				default:
					ErrorReport.report("Unexpected diagnostic status: " + diag.getSeverity());
					break;
			}
		}
		catch (Exception exc) {
			ErrorReport.report("No validation executed on " + object, exc);
		}
		return image;
	}

}
