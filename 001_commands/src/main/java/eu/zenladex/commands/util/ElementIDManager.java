package eu.zenladex.commands.util;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import eu.zenladex.commands.CommandsPackage;
import eu.zenladex.commands.Referrable;
import eu.zenladex.utils.ErrorReport;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A manager object tracking the IDs of the {@link Referrable}'s within a
 * {@link ResourceSet}.
 */
public class ElementIDManager {

	private final ResourceSet resourceSet;
	private final Map<String, EObject> objects = Maps.newHashMap();

	/**
	 * Identity set of Referrables whose ID or containment changed since the last apply or commit.
	 * Their IDs are not yet reflected in objects.
	 */
	private final Set<Referrable> changed = Sets.newIdentityHashSet();

	/**
	 * Creates a new manager
	 * @param resourceSet the resource-set to manage
	 */
	public ElementIDManager(ResourceSet resourceSet) {
		// The adapter field is initialised before this body runs. Being a content adapter, it
		// follows every resource and object in the set.
		resourceSet.eAdapters().add(adapter);
		this.resourceSet = resourceSet;
	}

	/**
	 * Returns the managed resource-set.
	 * @return a resource-set
	 */
	public ResourceSet getResourceSet() {
		return resourceSet;
	}
	
	/**
	 * Valid means a non-null ID that no registered object and no other pending object uses. An
	 * object already registered under its own ID therefore counts as invalid.
	 */
	public boolean hasValidID(@Nullable EObject obj) {
		if (obj == null)
			return false;
		
		String id;
		if (obj instanceof Referrable)
			id = ((Referrable) obj).getId();
		else
			id = EcoreUtil.getID(obj);
		
		if (id == null)
			return false;

		if (objects.containsKey(id))
			return false;
		
		for (Referrable c : changed)
			if (c != obj && id.equals(c.getId()))
				return false;
		
		return true;
	}
	
	/**
	 * Checks the current changes for duplicate IDs and then discards the pending changes.
	 * @throws an Exception if there are duplicate IDs; the pending changes are discarded in this case too
	 */
	public void commit() throws Exception {
		// A sorted set, so the exception lists the IDs in order.
		final Set<String> duplicates = Sets.<String> newTreeSet();
		
		Set<String> changingIDs = Sets.newHashSet();
		for (Referrable obj : changed) {
			String id = obj.getId();
			EObject known = objects.get(id);
			// An ID is a duplicate when it is registered to another object, or when two pending
			// objects share it.
			if (known == null || known == obj) {
				//OK
			} else
				duplicates.add(id);
			if (!changingIDs.add(id))
				duplicates.add(id);
		}

		// Cleared before throwing, so a failed commit also discards the pending changes.
		changed.clear();

		if (!duplicates.isEmpty())
			throw new Exception(
					"Cannot commit the change because there are duplicate IDs: " + Joiner.on(",").join(duplicates));
	}
	
	/**
	 * Registers pending objects that belong to a resource and drops pending objects that have
	 * none. It stops at the first ID already registered, leaving that object and the rest pending.
	 */
	public void apply() {
		for (Iterator<Referrable> it = changed.iterator(); it.hasNext();) {
			final Referrable obj = it.next();
			if (obj.eResource() != null) {
				if (objects.containsKey(obj.getId()))
					return;
				else
					objects.put(obj.getId(), obj);
			}

			// Reached when the object was registered or belongs to no resource.
			it.remove();
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Known objects: ");
		Joiner.on(", ").appendTo(sb, Sets.newTreeSet(objects.keySet()));
		sb.append("\n");
		sb.append("Changing objects: ");
		CommandsUtils.toString(sb, changed);
		
		if(ErrorReport.isEnabledExtensive()) {
			
			for (Map.Entry<String, EObject> e : objects.entrySet()) {
				if (!Objects.equals(EcoreUtil.getID(e.getValue()), e.getKey()))
					sb.append("\nERR: objects[" + e.getKey() + "] has id " + EcoreUtil.getID(e.getValue()) + " (" + e.getValue() + ")");
			}
			for (Referrable ch: changed) {
				EObject existing = objects.get(ch.getId());
				if (existing != null)
					sb.append("\nWARN: changing object" + ch.getId() + " has the same id of " + existing);
			}
		}
		
		return sb.toString();
	}

	private final Adapter adapter = new EContentAdapter() {
		@Override
		public void notifyChanged(Notification n) {
			// The super call keeps the adapter attached to newly added content.
			super.notifyChanged(n);
			
			Iterable<?> elems = null;

			switch (n.getEventType()) {
			case Notification.UNSET:
			case Notification.SET:
				if (n.getFeature() == CommandsPackage.Literals.REFERRABLE__ID) {
					Referrable obj = (Referrable) n.getNotifier();
					// The notification carries the raw id.
					String oldId = qualifiedId(obj.eContainer(), n.getOldStringValue());

					changed.add(obj);
					// The old entry is removed only while it still maps to this object.
					if (objects.get(oldId) == obj)
						objects.remove(oldId);

					// A namespace change alters the full IDs of dependent objects, so they are
					// marked pending and their old namespaced entries removed.
					CommandsUtils.handleNamespaceChange(obj, given -> {
						Referrable referrable = (Referrable) given;
						changed.add(referrable);
						String id = CommandsUtils.getIdWithNamespace(oldId, given);
						if (objects.get(id) == referrable)
							objects.remove(id);
					});
				}
				break;
			case Notification.ADD:
				elems = ImmutableList.of(n.getNewValue());
				break;
			case Notification.ADD_MANY:
				elems = (Iterable<?>) n.getNewValue();
				break;
			case Notification.REMOVE_MANY:
				elems = (Iterable<?>) n.getOldValue();
				break;
			case Notification.REMOVE:
				elems = ImmutableList.of(n.getOldValue());
				break;
			}

			// Added or removed objects, and every Referrable inside them, are unregistered and
			// marked pending. apply re-registers the ones still in a resource. Objects removed from
			// a container have lost its namespace: their old ids are qualified by its id.
			final EObject removedFrom = (n.getEventType() == Notification.REMOVE || n.getEventType() == Notification.REMOVE_MANY)
					&& n.getFeature() instanceof EReference && ((EReference) n.getFeature()).isContainment()
					? (EObject) n.getNotifier() : null;
			List<Iterator<Referrable>> changing = Lists.newLinkedList();

			if (elems != null)
				for (Object object : elems) {
					if (object instanceof EObject)
						changing.add(Iterators.filter(((EObject) object).eAllContents(), Referrable.class));
					if (object instanceof Referrable)
						changing.add(Iterators.singletonIterator((Referrable) object));
				}

			Iterator<Referrable> it = Iterators.concat(changing.iterator());
			while (it.hasNext()) {
				Referrable r = it.next();
				if (r != null) {
					changed.add(r);
					String id = r.getId();
					// The entry is removed only while it maps to this object, as for an id change.
					if (id != null)
						objects.remove(qualifiedId(removedFrom, id), r);
				}
			}
		}
	};

	/**
	 * Qualifies a raw id by the id of its (former) container, as {@link Referrable#getId()} does.
	 */
	private static String qualifiedId(EObject container, String rawId) {
		return container instanceof Referrable ? ((Referrable) container).getId() + "::" + rawId : rawId;
	}

	/**
	 * Returns the map from intrinsic IDs to their objects.
	 * @return a map from IDs (strings) to objects
	 */
	public Map<String, EObject> getIntrinsicIDToEObjectMap() {
		return objects;
	}

}
