package eu.zenladex.block.project;

import java.io.File;

/**
 * Gives the current project. Here the current project is the one in the working directory (system property
 * {@code user.dir}, read on each call).
 */
public interface IProjectManager {

	/** A project: a directory holding its files. */
	interface Project {
		File getProjectDirectory();
	}

	static IProjectManager getInstance() {
		return () -> () -> new File(System.getProperty("user.dir"));
	}

	/** The current project. */
	Project getProject();
}
