package eu.zenladex.commands.provider;

/**
 * Supplies the icon location, as a URI string, per element.
 */
public interface IIconUriProvider {


	/**
	 * Define the icon uri displayed along with this object.
	 * @param elem
	 */
	String  getIconURI(Object elem);

}
