package eu.zenladex.commands.provider;

/**
 * Returns the tooltip text shown for the given element.
 */
public interface ITooltipProvider {


	/**
	 * Define the tooltip displayed along with this object
	 * @param elt the element which will send the tooltip
	 * @return the tooltip
	 */
	String getTooltip(Object elt);

}
