package eu.zenladex.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public final class FileUtils {
	/** The encoding of the files this product writes. */
	public static final Charset ENCODING = StandardCharsets.UTF_8;

	private FileUtils() {
	}

	/** Copies the file to the destination path, creating its folders and replacing an existing file. */
	public static void copyFile(File source, String destPath) throws IOException {
		Path dest = Path.of(destPath);
		if (dest.getParent() != null)
			Files.createDirectories(dest.getParent());
		Files.copy(source.toPath(), dest, StandardCopyOption.REPLACE_EXISTING);
	}
}
