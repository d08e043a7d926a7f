package eu.zenladex.utils;

/**
 * An object that holds resources until it is disposed.
 */
public interface IDisposable {
	void dispose();
}
