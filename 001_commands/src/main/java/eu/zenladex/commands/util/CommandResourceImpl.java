/*
 * EMF resource that stores one or more command models as text. Loading reads the whole stream in
 * FileUtils.ENCODING, parses it with the shared CommandsReader and adds the resulting model to the
 * contents. Parse errors do not fail the load; they are only logged when debugging is on. Saving
 * writes each Model in the contents through the shared CommandsWriter and skips contents of any
 * other type.
 */
package eu.zenladex.commands.util;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.io.CharStreams;

import eu.zenladex.commands.Model;
import eu.zenladex.utils.Debug;
import eu.zenladex.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;

/**
 * Represents a resource that contains model elements.
 */
public class CommandResourceImpl extends ResourceImpl {
	/**
	 * Creates a new instance.
	 */
	public CommandResourceImpl() {
		super();
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param uri the URI to associate this resource with
	 */
	public CommandResourceImpl(URI uri) {
		super(uri);
	}

	@Override
	protected void doLoad(InputStream inputStream, Map<?, ?> options) throws IOException {
		// The whole input is read into one string first, because the reader parses complete text.
		final String text = CharStreams.toString(new InputStreamReader(inputStream, FileUtils.ENCODING));
		final CommandsReader.ParseResult result = CommandsReader.singleton.read(text);
		
		if (Debug.isEnabled() && !result.getErrors().isEmpty())
			Debug.log("Parse errors:\n" + Joiner.on("\n").join(result.getErrors()));
		
		// The model is added even when the parser reported errors.
		getContents().add(result.model);
	}

	@Override
	protected void doSave(OutputStream outputStream, Map<?, ?> options) throws IOException {
		final Iterable<Model> models = Iterables.filter(getContents(), Model.class);
		// Markers are only written for more than one model; for two models, the first is wrapped
		// in "' 1° model" and "' End of 1° model" lines.
		final boolean multiple = Iterables.size(models) > 1;
		
		int i = 0;
		final OutputStreamWriter out = new OutputStreamWriter(outputStream, FileUtils.ENCODING);
		for (final Model model : models) {
			if (multiple) out.append("' " + (++i) + "\u00b0 model\n");
			out.append(CommandsWriter.singleton.write(model));
			if (multiple) out.append("\n' End of " + i + "\u00b0 model\n\n");
		}
		// Closing the writer flushes the encoded text; it also closes the stream that was passed
		// in.
		out.close();
	}

}
