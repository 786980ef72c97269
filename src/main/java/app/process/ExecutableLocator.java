package app.process;

import app.shell.FileSystem;
import app.shell.FileStatus;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Searches a CLASSPATH like PATH environment variable for the executable.
 * If no path is given, then the system PATH variable is searched.
 *
 */
public class ExecutableLocator {

	/**
	 * findWithExtension tries these in the set's iteration order; a HashSet fixes no particular
	 * order.
	 */
	private static final Collection<String> windowsExtensions = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(".exe", ".com", ".cmd", ".bat")));


	/**
	 * Searches the given path for the first occurrence of the command.
	 * If path is null or empty, then the system PATH variable is searched.
	 * @param path uses a CLASSPATH like system environment variable value
	 * @param command is searched for in path or the system's environment variable PATH.
	 * @return path to the program, the command itself if no search path is set, or null if it can't be found
	 */
	public static String locate(FileSystem fileSystem, String command, String path) {
		// An empty path counts as unset. With no PATH in the environment either, the bare command
		// is returned unsearched.
		if (path == null || path.length() == 0) {
			path = System.getenv("PATH");
		}
		if (path == null || path.length() == 0)
			return command;

		return locate(fileSystem, command, path, true);
	}


	/**
	 * Locate the program with the path to the executable
	 * @param command simple file name of program
	 * @param path to search
	 * @param requireExecutable return null if not executable
	 * @return path to the program or possibly null
	 */
	public static String locate(FileSystem fileSystem, String command, String path, boolean requireExecutable) {

		if (command == null || command.length() == 0)
			return command;
		int cmdLen = command.length();
		int extensionPeriodIndex = -1;
		if (Platform.isWindows) {
			boolean isRelative = false;
			boolean hasDirectories = false;
			// search command for executable with directory, simple file name, or no extension
			int startSubstring = 0;
			// A drive prefix such as "C:" is skipped before the rest of the name is scanned.
			if (cmdLen > 1 && Character.isLetter(command.charAt(0)) && command.charAt(1) == ':') {
				startSubstring = 2;
				isRelative = true;
			}
			char current = startSubstring < cmdLen ? command.charAt(startSubstring) : 0;
			if (current == '/' || current == '\\') {
				startSubstring += 1;
				extensionPeriodIndex = -1;
				current = startSubstring < cmdLen ? command.charAt(startSubstring) : 0;
				isRelative = true;
			}
			for (; startSubstring < cmdLen; startSubstring++) {
				switch (current) {
				case '/':
				case '\\':
					hasDirectories = true;
					extensionPeriodIndex = -1;
					break;
				case '.':
					extensionPeriodIndex = startSubstring - 1;
					break;
				}
				current = command.charAt(startSubstring);
			}
			if (extensionPeriodIndex >= 0) {
				// Only the four listed extensions count, compared lower-cased; any other suffix is
				// treated as no extension.
				String extension = command.substring(extensionPeriodIndex).toLowerCase();
				if (windowsExtensions.contains(extension) == false)
					extensionPeriodIndex = -1;
			}
			if (requireExecutable == false) {
				if (isRelative)
					return command;
			} else if (hasDirectories) {
				if (extensionPeriodIndex >= 0)
					return command;
				else if (requireExecutable)
					return findWithExtension(command);
				else
					return new File(command).exists() ? command : null;
			}
		}
		String[] paths = path.split(File.pathSeparator);
		for (int index = 0; index < paths.length; index++) {
			String prefix = paths[index];
			int prefixLength = prefix.length();
			if (prefix == null || prefixLength == 0)
				continue;
			// A leading "~", "~/" or "~\" is replaced by HOME when HOME is set; "~user" forms
			// are left as they are.
			if (prefix.charAt(0) == '~' && (prefixLength == 1 || (prefixLength > 1 && (prefix.charAt(1) == '/' || prefix.charAt(1) == '\\')))) {
				String home = System.getenv("HOME");
				if (home != null) {
					prefix = home + (prefixLength == 1 ? "" : prefix.substring(1));
				}
			}
			// Entries get a trailing separator, so "C:\bin" plus "app" becomes "C:\bin\app".
			if (prefix.endsWith("/") == false && prefix.endsWith("\\") == false) {
				prefix += File.separator;
			}
			String file = prefix + command;
			if (Platform.isWindows) {
				file = file.replace('/', '\\');
			}
			// Without a recognised extension, each listed extension is appended and the first
			// existing file is returned.
			if (Platform.isWindows && requireExecutable == true && extensionPeriodIndex == -1) {
				// locate the first file with a windows extension
				String existing = findWithExtension(file);
				if (existing != null)
					return existing;
			} else {
				try {
					// Any stat failure skips to the next entry. When requireExecutable is set,
					// directories and non-executable files are skipped too.
					FileStatus status = fileSystem.stat(file);
					if (requireExecutable) {
						if (status.isDirectory())
							continue;
						if (status.isExecutable() == false)
							continue;
					}
					return file;
				} catch (Throwable e) {
					// try the next path entry
				}
			}
		}
		return null;
	}

	public static String findWithExtension(String file) {
		for (String extension : windowsExtensions) {
			String fileExt = file + extension;
			if (new File(fileExt).exists())
				return fileExt;
		}
		return null;
	}

}
