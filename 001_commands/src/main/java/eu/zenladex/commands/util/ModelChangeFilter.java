package eu.zenladex.commands.util;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.NotificationFilter;

/**
 * This filter is used to detect a model change in the sense of the commands model.
 */
public class ModelChangeFilter extends NotificationFilter.Custom {

  private final Resource modelResource;

  /**
   * Creates a new filter for a model.
   *
   * @param modelResource
   *            the model resource
   */
  public ModelChangeFilter(final Resource modelResource) {
    this.modelResource = modelResource;
  }

  @Override
  public boolean matches(final Notification n) {
    // Touch notifications change no value.
    if (n.isTouch()) {
      return false;
    }

    final Object obj = n.getNotifier();
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof EObject)) {
      return false;
    }
    // Only notifiers currently in the given resource match; detached objects do not.
    if (((EObject) obj).eResource() != this.modelResource) {
      return false;
    }
    return true;
  }
}
