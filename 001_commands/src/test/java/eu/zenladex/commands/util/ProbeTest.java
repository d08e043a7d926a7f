package eu.zenladex.commands.util;

import static eu.zenladex.commands.TestModel.*;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.*;
import org.eclipse.emf.transaction.*;
import org.junit.jupiter.api.Test;
import eu.zenladex.commands.*;

class ProbeTest {
	@Test
	void probe() {
		System.out.println(org.eclipse.emf.edit.provider.ComposedAdapterFactory.Descriptor.Registry.INSTANCE.getClass());
		((org.eclipse.emf.edit.provider.ComposedAdapterFactory.Descriptor.Registry.Impl) org.eclipse.emf.edit.provider.ComposedAdapterFactory.Descriptor.Registry.INSTANCE).put(java.util.List.of(CommandsPackage.eINSTANCE, org.eclipse.emf.edit.provider.IEditingDomainItemProvider.class), (org.eclipse.emf.edit.provider.ComposedAdapterFactory.Descriptor) org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory::new);
		TransactionalEditingDomain d = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
		Kernel k = kernel("k", new String[] {"io"});
		LibraryLink l = CommandsFactory.eINSTANCE.createLibraryLink();
		Model m = model(k, l);
		d.getResourceSet().getResources().add(resource(m));
		Command r = RemoveCommand.create(d, l);
		System.out.println("remove " + r.canExecute());
		Command a = AddCommand.create(d, m, CommandsPackage.Literals.COMMAND_CONTAINER__COMMANDS, thing("t"), 0);
		System.out.println("add " + a.canExecute());
	}
}
