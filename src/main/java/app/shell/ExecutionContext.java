/*
 * Defines what a command runs with. ProcessExample's Context answers it with this JVM's own
 * streams and null for both the directory and the environment, which mean the current directory
 * and the inherited environment.
 */
package app.shell;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * What a caller hands to ProcessRunner and ProcessBuilderAdapter: the streams, working directory
 * and environment a command runs with.
 */
public interface ExecutionContext {

	OutputStream getStandardOutput ();

	OutputStream getStandardError ();

	InputStream getStandardInput ();

	/**
	 * @return the directory commands run in, or null for the current directory
	 */
	File getWorkingDirectory ();

	/**
	 * @return NAME=value lines, or null to inherit this process's environment
	 */
	String[] getEnvironment ();

	/**
	 * Reports that the named feature is not available in this context.
	 */
	void unsupported (String feature);
}
