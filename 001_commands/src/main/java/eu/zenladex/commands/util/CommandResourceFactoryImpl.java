package eu.zenladex.commands.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;

/**
 * Factory for resources that contain model elements.
 * 
 * @see CommandResourceImpl
 */
public class CommandResourceFactoryImpl extends ResourceFactoryImpl {
	/**
	 * Creates a new instance.
	 */
	public CommandResourceFactoryImpl() {
		super();
	}

	@Override
	public Resource createResource(URI uri) {
		// Every URI passed to this factory gets a CommandResourceImpl, which reads and writes the
		// command text format.
		return new CommandResourceImpl(uri);
	}

}
