/*
 * Supplies viewer labels: column i's text comes from the i-th observable map, and column 0's image
 * from the EMF item label provider. It attaches one EContentAdapter to each element of the
 * observed set and follows the set's additions and removals to keep those adapters in step. Each
 * EMF notification from an element or its contents becomes a LabelProviderChangedEvent fired on
 * the UI thread. dispose removes the set listener and the adapters if the set is not yet disposed.
 */
package eu.zenladex.commands.provider.util;

import java.util.Set;

import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.ISetChangeListener;
import org.eclipse.core.databinding.observable.set.SetChangeEvent;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Customized version of ObservableMapLabelProvider that manages properly the adapters.
 * 
 *
 */
public class MyObservableMapLabelProvider extends LabelProvider implements
	     ILabelProvider, ITableLabelProvider {

	/**
	 * Ordered by column; a column index at or past its length yields null text.
	 */
	protected final IObservableMap[] attributeMaps;
	
	/**
	 * As an EContentAdapter it also attaches to every object contained under each element, so
	 * changes deep inside an element refresh its label too; super.notifyChanged keeps that
	 * attachment in step with containment changes.
	 */
	protected final EContentAdapter adapter = new EContentAdapter() {

		@Override
		public void notifyChanged(Notification notification) {
			super.notifyChanged(notification);

			final LabelProviderChangedEvent event = new LabelProviderChangedEvent(MyObservableMapLabelProvider.this , notification.getNotifier());
			// getCurrent is non-null only on a UI thread, where the event is fired directly; from
			// any other thread syncExec blocks until the default display's thread has fired it.
			if (Display.getCurrent()!=null) {
				fireLabelProviderChanged(event);
			} else {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						fireLabelProviderChanged(event);
					}
				});
			}
		};
	};

	protected final IObservableSet elems;
	
	private final ISetChangeListener setChangeListener = new ISetChangeListener() {
		@Override
		public void handleSetChange(SetChangeEvent event) {
			@SuppressWarnings("rawtypes")
			Set diff = event.diff.getAdditions();
			// Added elements get the adapter and removed ones lose it, so adapters stay only on
			// objects still in the set.
			for (Object o : diff) {
				((EObject) o).eAdapters().add(adapter);
			}
			diff = event.diff.getRemovals();
			for (Object o : diff) {
				((EObject) o).eAdapters().remove(adapter);
			}
		}
	};
	
	public MyObservableMapLabelProvider(IObservableSet elems,
										IObservableMap... attributeMaps) {
		super();
		this.attributeMaps = attributeMaps;
		this.elems = elems;
		elems.addSetChangeListener(setChangeListener);
		// Elements already in the set need the adapter here, since the set listener only sees
		// later changes.
		for (Object e : elems) {
			((EObject) e).eAdapters().add(adapter);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		if (! elems.isDisposed()) {
			elems.removeSetChangeListener(setChangeListener);
			for (Object e : elems) {
				((EObject) e).eAdapters().remove(adapter);
			}
		}
	}

	@Override
	public Image getImage(Object element) {
		return getColumnImage(element, 0);
	}

	@Override
	public String getText(Object element) {
		return getColumnText(element, 0);
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Only the first column shows an image.
		if (columnIndex != 0) {
			return null;
		}

		// The instanceof check also rejects a null result, which leaves the cell without an image.
		Object adapter = DefaultAdapterFactory.adapterFactory.adapt(element, IItemLabelProvider.class);
		if (adapter instanceof IItemLabelProvider) {
			return ExtendedImageRegistry.getInstance().getImage(((IItemLabelProvider) adapter).getImage(element));
		}
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (columnIndex < attributeMaps.length) {
			Object result = attributeMaps[columnIndex].get(element);
			// A null map value shows as an empty cell rather than "null".
			return result == null ? "" : result.toString(); //$NON-NLS-1$
		}
		return null;
	}

}
