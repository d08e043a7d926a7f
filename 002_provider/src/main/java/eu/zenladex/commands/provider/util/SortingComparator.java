package eu.zenladex.commands.provider.util;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/** Sorting comparator, either ascending or descending, comparing the values of the given attribute.
 * <p>Strings are compared case insensitively, numbers by their double value, and other values
 * through {@link Comparable} when possible.
 */
public class SortingComparator extends ViewerComparator {

   private EAttribute attribute;

   /**
    * New comparators, and every switch to another attribute, start ascending.
    */
   private boolean ascending = true;

   /** Create a new sorting comparator for the given attribute */
   public SortingComparator(final EAttribute attribute) {
      super();
      this.attribute = attribute;
   }

   /** Set the attribute, or reverse the sorting order if it is the same. */
   public void setAttribute(final EAttribute attribute) {
      // Reference comparison: selecting the current attribute again only toggles the direction.
      if (attribute == this.attribute) {
         this.ascending = !this.ascending;
      } else {
         this.attribute = attribute;
         this.ascending = true;
      }
   }

   public EAttribute getAttribute() {
      return attribute;
   }

   public boolean isAscending() {
      return ascending;
   }

   /**
    * {@inheritDoc}
    * @throws ClassCastException */
   public int compare(final Viewer viewer, final Object e1, final Object e2) {
      //----------------------- Manages cases with null element ---------------------
      if (e1 == null) {
         // Null elements go last in both directions, because this result is not flipped.
         return 1;
      }
      if (e2 == null) {
         return -1;
      }

      //-------------------  Manages cases based on the values of the current Attribute ------------
      final Object v1 = ((EObject) e1).eGet(attribute); // May throw a cast exception if misused
      final Object v2 = ((EObject) e2).eGet(attribute); // May throw a cast exception if misused

      // Manages the case of null values   
      if (v1 == null && v2 == null) {
         return 0;
      }
      // Exactly one value is null here, so after flipping it sorts first in descending order.
      if (v1 == null ^ v2 == null) {
         return this.flipIfDescending((v1 == null) ? 1 : -1); // null is displayed at the end in ascending order
      }

      // Manages the case of text values by comparing them
      if (v1 instanceof String && v2 instanceof String) {
         return flipIfDescending(((String) v1).compareToIgnoreCase(((String) v2)));
      }

      // Manages the case of numeric values
      if (v1 instanceof Number && v2 instanceof Number) {
         // Mixed number types compare by double value, e.g. Integer 2 before Long 3; longs above
         // 2^53 can lose precision and compare equal.
         return this.flipIfDescending(Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue()));
      }

      // Otherwise if there is a compare to method
      if (v1 instanceof Comparable) {
         return this.flipIfDescending(((Comparable<Object>) v1).compareTo(v2)); // May throw a cast exception if misused
      }

      // Other cases return an error
      ErrorReport.report("Cannot compare " + JavaUtils.getClassName(v1) + " and " + JavaUtils.getClassName(v2));
      // Values that cannot be compared count as equal once the error is reported, so their
      // relative order is left to the sort.
      return 0;
   }

   /** Flips the result if the sorting is descending. 
    * @param value */
   private int flipIfDescending(int value) {
      return this.ascending ? value : -value;
   }

   /** Sorting is affected only by the property of the current attribute */
   public boolean isSorterProperty(Object element, String property) {
      // Only updates that name this attribute's property trigger a re-sort.
      return this.attribute.getName().equals(property);
   }
}
