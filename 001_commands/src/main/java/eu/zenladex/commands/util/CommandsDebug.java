/*
 * Keeps a debug view of EMF model trees: when debugging is enabled, one shared adapter spreads
 * through each containment subtree handed to addAdapterLogger and follows later adds, removes and
 * containment sets. Where an object's adapter list accepts listeners, the same adapter also hears
 * of other adapters being attached and records the stack trace of each attachment. dump renders an
 * object as indented text with its features, its adapters and, where one was recorded, the frame
 * that attached each adapter.
 */
package eu.zenladex.commands.util;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;

import eu.zenladex.utils.Debug;
import eu.zenladex.utils.ErrorReport;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.notify.impl.BasicNotifierImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class CommandsDebug {

    /**
     * When true, dump prints one matching frame per adapter instead of the whole recorded stack.
     */
    private static boolean FILTER_STACKTRACE = true;

    private static DebugAdapter debugAdapter;

    static {
        // Decided once at class initialization; with a null adapter, addAdapterLogger,
        // removeAdapterLogger and the stack lines in dumpAdapters all do nothing.
        if (Debug.isEnabled()) {
            debugAdapter = new DebugAdapter();
        } else {
            debugAdapter = null;
        }
    }

    /**
     * Attaches itself to a model tree and records the stack trace at which
     * every other adapter was added, so that dumps can show where adapters came from.
     */
    private static class DebugAdapter extends AdapterImpl implements BasicNotifierImpl.EObservableAdapterList.Listener {

        /**
         * Runs when this adapter is added to a notifier. Adding it to each child inside addAll
         * re-enters setTarget for that child, and the contains check in addAll stops any object
         * from being adapted twice.
         */
        @Override
        public void setTarget(Notifier newTarget) {
            super.setTarget(newTarget);
            addAll(newTarget);
        }

        @Override
        public void notifyChanged(Notification msg) {
            // REMOVE and REMOVE_MANY detach from the old value's subtree, and ADD and ADD_MANY
            // attach to the new value's subtree.
            int type = msg.getEventType();
            // A SET of a single containment replaces the old child by the new one.
            boolean set = type == Notification.SET && msg.getFeature() instanceof EReference && ((EReference) msg.getFeature()).isContainment();
            // Detaching runs before attaching, so a containment SET that puts back the same child
            // leaves that child adapted.
            if (type == Notification.REMOVE || type == Notification.REMOVE_MANY || set) delAll(msg.getOldValue());
            if (type == Notification.ADD || type == Notification.ADD_MANY || set) addAll(msg.getNewValue());
        }

        private void addAll(Object o) {
            try {
                if (o instanceof EObject) {
                    // The walk starts at the object itself: a newly added child does not hold
                    // this adapter yet.
                    TreeIterator<EObject> it = EcoreUtil.getAllContents(Collections.singleton(o), false);
                    while (it.hasNext()) {
                        EObject eObject = it.next();
                        // Keeps one copy of this adapter per object.
                        if (!eObject.eAdapters().contains(this)) {
                            eObject.eAdapters().add(this);
                            // Only an EAdapterList can report other adapters being added or
                            // removed through added and removed; other lists are adapted without
                            // stack recording.
                            if (eObject.eAdapters() instanceof BasicNotifierImpl.EAdapterList) {
                                ((BasicNotifierImpl.EAdapterList) eObject.eAdapters()).addListener(this);
                            }
                        }
                    }
                } else if (o instanceof Collection) {
                    // The _MANY events deliver collections, handled one element at a time; values
                    // that are neither EObjects nor collections, including null, are ignored.
                    for (Object obj : (Collection) o) {
                        addAll(obj);
                    }
                }
            } catch (Exception e) {
                // Failures are reported rather than thrown, so this debug walk does not abort the
                // notification that triggered it.
                ErrorReport.report(e);
            }
        }

        private void delAll(Object o) {
            try {
                if (o instanceof EObject) {
                    TreeIterator<EObject> it = EcoreUtil.getAllContents(Collections.singleton(o), false);
                    while (it.hasNext()) {
                        EObject eObject = it.next();
                        // Runs on every object in the subtree, whether or not it holds this
                        // adapter.
                        eObject.eAdapters().remove(this);
                        if (eObject.eAdapters() instanceof BasicNotifierImpl.EAdapterList) {
                            ((BasicNotifierImpl.EAdapterList) eObject.eAdapters()).removeListener(this);
                        }
                    }
                } else if (o instanceof Collection) {
                    for (Object obj : (Collection) o) {
                        delAll(obj);
                    }
                }
            } catch (Exception e) {
                ErrorReport.report(e);
            }
        }

        @Override
        public String toString() {
            return "debug Adapter";
        }

        /**
         * Key of creationMap. The hash is computed once, and equality uses equals on both members.
         */
        private static final class Pair {
            final Notifier notifier;
            final Adapter adapter;
            final int hashCode;

            public Pair(Notifier notifier, Adapter adapter) {
                this.notifier = notifier;
                this.adapter = adapter;
                hashCode = Objects.hashCode(notifier, adapter);
            }

            @Override
            public int hashCode() {
                return hashCode;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj)
                    return true;
                if (obj == null)
                    return false;
                if (!(obj instanceof Pair))
                    return false;
                Pair other = (Pair) obj;
                if (!Objects.equal(notifier, other.notifier)) {
                    return false;
                }
                if (!Objects.equal(adapter, other.adapter)) {
                    return false;
                }
                return true;
            }
        }

        /**
         * One stack per notifier and adapter pair. Re-adding the same adapter overwrites the entry
         * with the newest stack, and removed drops the entry.
         */
        final Map<Pair, StackTraceElement[]> creationMap = Maps.newHashMap();

        /**
         * This adapter's own attachments are not recorded, and null arguments are ignored.
         */
        public void added(Notifier notifier, Adapter adapter) {
            if (adapter == this)
                return;
            if (notifier == null || adapter == null)
                return;
            creationMap.put(new Pair(notifier, adapter), Thread.currentThread().getStackTrace());
        }

        public void removed(Notifier notifier, Adapter adapter) {
            if (adapter == this)
                return;
            if (notifier == null || adapter == null)
                return;
            creationMap.remove(new Pair(notifier, adapter));
        }


        /**
         * Looks up the stack recorded when adapter was added to who; nothing is printed if none
         * was recorded.
         */
        public void dump(StringBuilder sb, String indent3, Object who, Adapter adapter) {
            StackTraceElement[] stack = creationMap.get(new Pair((Notifier) who, adapter));
            if (stack != null) {
                if (FILTER_STACKTRACE) {
                    // only the first application frame outside this adapter
                    for (StackTraceElement ste : stack) {
                        // Picks the first frame whose class name starts with "eu" and is not this
                        // adapter's class or a class nested in it, so the printed frame is the
                        // code that added the adapter rather than this listener.
                        if (ste.getClassName().startsWith("eu")
                                && !ste.getClassName().startsWith(this.getClass().getName())) {
                            sb.append(indent3).append(ste).append("\n");
                            return;
                        }
                    }
                }
                // Reached when filtering is off or no frame matched the filter; the whole stack is
                // then printed.
                for (StackTraceElement ste : stack) {
                    sb.append(indent3).append(ste).append("\n");
                }
            }
        }
    }

    public static void addAdapterLogger(EObject obj) {
        if (debugAdapter != null && obj != null) {
            // The check keeps a second copy off the list. addAll adds it and the listener to the
            // object; adding triggers setTarget, which covers the subtree.
            if (!obj.eAdapters().contains(debugAdapter)) debugAdapter.addAll(obj);
        }
    }

    /**
     * Detaches from the object first, then walks its subtree to detach from each descendant and
     * unregister the listener.
     */
    public static void removeAdapterLogger(EObject obj) {
        if (debugAdapter != null && obj != null) {
            obj.eAdapters().remove(debugAdapter);
            debugAdapter.delAll(obj);
        }
    }

    /**
     * Starts a full dump with no indent and returns the text.
     */
    public static String dump(Object obj) {
        return dump(new StringBuilder(), "", obj, true).toString();
    }

    /**
     * Null prints NULL and a non-EObject prints its toString. An EObject prints its class name and
     * identity hash in uppercase hex, so a hash of 0x1a2b shows as "(id=1A2B)". With
     * dumpRecursively false, only that header line is written. Non-containment references pass
     * false, so a cross reference prints one line and reference cycles do not recurse.
     */
    private static StringBuilder dump(StringBuilder sb, String indent, Object obj, boolean dumpRecursively) {
        if (obj == null) {
            sb.append("NULL").append("\n");
            return sb;
        }
        if (!(obj instanceof EObject)) {
            sb.append(obj.toString()).append("\n");
            return sb;
        }
        indent += "  ";
        EObject eObject = (EObject) obj;
        EClass eClass = eObject.eClass();
        sb.append(eClass.getName()).append(" (id=").append(Integer.toHexString(System.identityHashCode(eObject)).toUpperCase()).append(")").append("\n");
        if (dumpRecursively) {

            dumpAdapters(sb, indent, eObject, eObject.eAdapters());

            // Each feature line starts with a kind letter (A, C, R or ?) and a multiplicity sign
            // (+, *, 1 or ?). A required many-valued containment named children prints as "C+
            // children".
            for (EStructuralFeature feature : eClass.getEAllStructuralFeatures()) {
                sb.append(indent);
                if (feature instanceof EAttribute) sb.append("A");
                else if (feature instanceof EReference) {
                    if (((EReference) feature).isContainment()) sb.append("C");
                    else sb.append("R");
                } else sb.append("?");
                if (feature.isMany()) {
                    if (feature.isRequired()) sb.append("+");
                    else sb.append("*");
                } else {
                    if (feature.isRequired()) sb.append("1");
                    else sb.append("?");
                }
                sb.append(" ").append(feature.getName());
                Object featureValue = eObject.eGet(feature);
                if (featureValue == null) {
                    sb.append(": NULL\n");
                } else if (feature instanceof EAttribute) {
                    // Attributes show the value's runtime class and value; an EObject-valued
                    // attribute also lists its adapters.
                    sb.append(" ").append(featureValue.getClass().getName()).append(": ").append(featureValue).append("\n");
                    if (featureValue instanceof EObject) {
                        dumpAdapters(sb, indent, featureValue, ((EObject) featureValue).eAdapters());
                    }
                } else if (feature instanceof EReference) {
                    if (feature.isMany()) {
                        sb.append(" ").append(featureValue.getClass().getName());
                    }
                    sb.append("\n");
                    String indent2 = indent + "  ";
                    boolean containment = ((EReference) feature).isContainment();
                    if (feature.isMany()) {
                        if (featureValue instanceof EObject) {
                            dumpAdapters(sb, indent, featureValue, ((EObject) featureValue).eAdapters());
                        }
                        // List elements are numbered from 0 as "0) ", "1) " and so on, and each
                        // element's dump is nested two more spaces.
                        int i = 0;
                        for (Object element : (Collection) featureValue) {
                            sb.append(indent2).append(i++).append(") ");
                            dump(sb, indent2 + "  ", element, containment);
                        }
                    } else {
                        // A single-valued reference prints its value on the next line, one level
                        // deeper.
                        sb.append(indent2);
                        dump(sb, indent2, featureValue, containment);
                    }
                }
            }
        }
        return sb;
    }

    /**
     * An empty adapter list prints nothing. Otherwise a heading is printed, then each adapter's
     * toString one level deeper and its recorded creation frame one level below that.
     */
    protected static void dumpAdapters(StringBuilder sb, String indent,Object who,  EList<Adapter> eAdapters) {
        if (eAdapters.isEmpty()) return;
        sb.append(indent).append("adapters").append("\n");
        indent += "  ";
        final String indent3 = indent + "  ";
        for (Adapter adapter : eAdapters) {
            sb.append(indent).append(adapter.toString()).append("\n");
            if (debugAdapter != null) debugAdapter.dump(sb, indent3,who, adapter);
        }
    }

}
