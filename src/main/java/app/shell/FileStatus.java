/*
 * Answers two questions about one file, returned by FileSystem.stat.
 */
package app.shell;

public interface FileStatus {

	boolean isDirectory ();

	boolean isExecutable ();
}
