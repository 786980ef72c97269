/*
 * The lookup ExecutableLocator.locate is given; LocalFileSystem backs it with java.io.File.
 */
package app.shell;

import java.io.IOException;

public interface FileSystem {

	/**
	 * @return the status of the file at path; throws if there is none
	 */
	FileStatus stat (String path) throws IOException;
}
