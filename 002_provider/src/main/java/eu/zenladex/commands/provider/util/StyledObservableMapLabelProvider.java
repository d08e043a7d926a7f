package eu.zenladex.commands.provider.util;

import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.IDisposable;

import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.ISetChangeListener;
import org.eclipse.core.databinding.observable.set.SetChangeEvent;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

/**
 * Styled label provider for a set of observed EMF elements.
 * <p>
 * The text is the value of the first attribute map; the label is refreshed
 * whenever one of the observed elements changes.
 */
public class StyledObservableMapLabelProvider extends DelegatingStyledCellLabelProvider {


	/** Styled label provider reading the values from the attribute maps */
	private static class StyledObservableAdapter extends AdapterFactoryLabelProvider implements IStyledLabelProvider {

		/**
		 * Only the first map supplies the label text; the others are read through
		 * getValueAttributeAt.
		 */
		private final IObservableMap[] attributeMaps;

		StyledObservableAdapter(final IObservableMap... attributeMaps) {
			super(new AdapterFactoryImpl());
			this.attributeMaps = attributeMaps;
		}
		
		@Override
		public Image getImage(Object object) {
			  // Images come from DefaultAdapterFactory, not from the factory given to the
			  // superclass; objects it cannot adapt get no image.
			  Object adapter = DefaultAdapterFactory.adapterFactory.adapt(object, IItemLabelProvider.class);
			  if (adapter instanceof IItemLabelProvider) {
			    return ExtendedImageRegistry.getInstance().getImage(((IItemLabelProvider) adapter).getImage(object));
			  }
			  return null;
			}

		public StyledString getStyledText(Object element) {
			final StyledString text = new StyledString();
			// With no attribute maps the label is empty.
			if (attributeMaps.length > 0) {
				Object result = attributeMaps[0].get(element);
				if (result == null) {
					text.append("");
				} else {
					text.append(result.toString());
				}
			}
			return text;
		}

		/** Returns the value of the attribute at index as a string, an empty string if the value is null,
		 *  or null if the index is beyond the attribute maps. */
		private Object getValueAttributeAt(Object element, int index) {
			if (index < attributeMaps.length) {
				final Object result = attributeMaps[index].get(element);
				if (result == null) {
					return "";
				}
				return (result.toString());
			}
			return null;
		}
	}

	//--------------------------  Styler for decoration ------------------------------  
	protected final BoldFontStyler BOLD_STYLER = new BoldFontStyler();

	/** Styler applying a bold version of the system font */
	private class BoldFontStyler extends StyledString.Styler implements IDisposable {

		public final Font boldFont;

		/** Creates a bold style with sizes similar to the default one */
		private BoldFontStyler() {
			// Only the first FontData is used; its name and height are kept so bold text matches
			// the size of regular text.
			final FontData oldData = SwtUtils.getDisplay().getSystemFont().getFontData()[0];
			final FontData newData = new FontData(oldData.getName(), oldData.getHeight(), SWT.BOLD);
			final FontDescriptor boldDescriptor = FontDescriptor.createFrom(newData);
			// This font belongs to the styler and is released only through dispose.
			boldFont = boldDescriptor.createFont(Display.getCurrent());
		}

		/** {@inheritDoc} */
		@Override
		public void applyStyles(TextStyle textStyle) {
			textStyle.font = boldFont;
		}

		/** {@inheritDoc} */
		@Override
		public void dispose() {
			boldFont.dispose();
		}

	}

	/** Fires a label change for any change within the observed elements */
	protected final EContentAdapter adapter = new EContentAdapter() {
		@Override
		public void notifyChanged(final Notification notification) {
			// Calling super keeps the EContentAdapter following contained objects, so changes in
			// children of observed elements also fire.
			super.notifyChanged(notification);
			// The notifier may be a contained child rather than an observed element.
			final LabelProviderChangedEvent event = new LabelProviderChangedEvent(StyledObservableMapLabelProvider.this, notification.getNotifier());
			// Display.getCurrent is non-null only on a UI thread, where listeners can be called
			// directly.
			if (Display.getCurrent() != null) {
				fireLabelProviderChanged(event);
			} else {
				// Not on the UI thread: forward the event to it
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// syncExec blocks the notifying thread until the listeners have run on the
						// UI thread.
						fireLabelProviderChanged(event);
					}

				});					
			}
		}
	};

	protected final IObservableSet elems;

	// Keeps the adapter attached to the elements added to or removed from the set
	private final ISetChangeListener setChangeListener = new ISetChangeListener() {
		public void handleSetChange(final SetChangeEvent event) {
			// Elements must be EObjects, otherwise the cast throws ClassCastException.
			for (final Object o : event.diff.getAdditions()) {
				((EObject) o).eAdapters().add(adapter);
			}
			// Removed elements are detached, so their later changes no longer fire label events.
			for (final Object o : event.diff.getRemovals()) {
				((EObject) o).eAdapters().remove(adapter);
			}
		}
	};	

	public StyledObservableMapLabelProvider(final IObservableSet elems, final IObservableMap... attributeMaps) {
		super(new StyledObservableAdapter(attributeMaps));
		this.elems = elems;
		// Elements already in the set are attached below; later additions are handled by the set
		// listener.
		elems.addSetChangeListener(setChangeListener);
		for (final Object e : elems) {
			((EObject)e).eAdapters().add(adapter);
		}
	}

	/** Returns the value of the attribute at index.
	 *  <p>
	 *  @see StyledObservableAdapter#getValueAttributeAt(Object, int)*/
	protected Object getValueAttributeAt(Object element, int index) {
		// The cast holds because the constructor always passes a StyledObservableAdapter to the
		// superclass.
		return ((StyledObservableAdapter)getStyledStringProvider()).getValueAttributeAt(element, index);
	}

	@Override
	/** Removes the listeners to the elements and to the observable set to avoid memory leaks. 	 * */
	public void dispose() {
		super.dispose();
		if (!elems.isDisposed()) {
			elems.removeSetChangeListener(setChangeListener);
			for (final Object e : elems) {
				((EObject)e).eAdapters().remove(adapter);
			}
		}
		// The bold font is released on every dispose, even when the set is already disposed.
		BOLD_STYLER.dispose();
	}

}
