/*
 * Exercises the app.process helpers from the command line. main treats the first argument as a
 * verb and the rest as its arguments, and every verb prints its result. Context and
 * LocalFileSystem are the smallest ExecutionContext and FileSystem the helpers need, backed by
 * this JVM's streams and java.io.File.
 */
import app.process.CallerNames;
import app.process.ExecutableLocator;
import app.process.FilePermissions;
import app.process.ProcessBuilderAdapter;
import app.process.ProcessRunner;
import app.process.ReflectionUtil;
import app.shell.ExecutionContext;
import app.shell.FileStatus;
import app.shell.FileSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;

/**
 * Calls app.process as its caller would, with a plain context (this process's streams, directory
 * and environment) and the local file system:
 *   run COMMAND...                            ProcessRunner.run, then "exit CODE"
 *   start DIR NAME=value... -- COMMAND...     ProcessBuilderAdapter
 *   chmod FILE MODE                           FilePermissions.chmod
 *   names                                     CallerNames
 *   field CLASS NAME                          ReflectionUtil.getFieldValue of a static field
 *   locate COMMAND [PATH]                     ExecutableLocator.locate
 */
public class ProcessExample {

	static class Context implements ExecutionContext {
		public OutputStream getStandardOutput () { return System.out; }
		public OutputStream getStandardError () { return System.err; }
		public InputStream getStandardInput () { return System.in; }
		/**
		 * Null for both the directory and the environment means the current directory and this
		 * process's environment, as ExecutionContext allows.
		 */
		public File getWorkingDirectory () { return null; }
		public String[] getEnvironment () { return null; }
		public void unsupported (String feature) { System.err.println ("unsupported: " + feature); }
	}

	static class LocalFileSystem implements FileSystem {
		public FileStatus stat (String path) throws FileNotFoundException {
			File file = new File (path);
			// A missing path throws FileNotFoundException, as FileSystem.stat requires. The
			// returned status asks the File again on every call rather than once.
			if (file.exists () == false)
				throw new FileNotFoundException (path);
			return new FileStatus () {
				public boolean isDirectory () { return file.isDirectory (); }
				public boolean isExecutable () { return file.canExecute (); }
			};
		}
	}

	public static void main (String[] args) throws Exception {
		ExecutionContext context = new Context ();
		// An empty argument list throws here, before the switch. An unknown verb matches no case
		// and prints nothing.
		List<String> rest = Arrays.asList (args).subList (1, args.length);
		switch (args[0]) {
		case "run":
			System.out.println ("exit " + new ProcessRunner (context).run (rest.toArray (new String[0])));
			break;
		case "start":
			// Example: start /tmp A=1 -- ls -l gives rest [/tmp, A=1, --, ls, -l], dash 2,
			// environment [A=1] and command [ls, -l]. Without --, dash is -1 and subList(1, -1)
			// throws.
			int dash = rest.indexOf ("--");
			Process process = new ProcessBuilderAdapter (context)
					.setCommand (rest.subList (dash + 1, rest.size ()))
					.setDirectory (new File (rest.get (0)))
					.setEnvironment (rest.subList (1, dash).toArray (new String[0]))
					.setRedirectErrorStream (true)
					.start ();
			// The output is read to its end before waitFor, so the child does not stall on a full
			// pipe while this side waits.
			process.getInputStream ().transferTo (System.out);
			System.out.println ("exit " + process.waitFor ());
			break;
		case "chmod":
			File file = new File (args[1]);
			int result = FilePermissions.chmod (file, args[2]);
			// getPosixFilePermissions throws UnsupportedOperationException on a file system
			// without POSIX attributes, such as Windows.
			System.out.println ("chmod " + args[2] + " -> " + result + ", " + PosixFilePermissions.toString (Files.getPosixFilePermissions (file.toPath ())));
			break;
		case "names":
			names ();
			break;
		case "field":
			try {
				// A null object means a static field is read. A missing class throws
				// ClassNotFoundException out of main; only IllegalArgumentException is caught and
				// printed.
				System.out.println (args[2] + " = " + ReflectionUtil.getFieldValue (Class.forName (args[1]), args[2], null));
			} catch (IllegalArgumentException e) {
				System.out.println (e);
			}
			break;
		case "locate":
			System.out.println (ExecutableLocator.locate (new LocalFileSystem (), args[1], args.length > 2 ? args[2] : null));
			break;
		}
	}

	static void names () {
		System.out.println ("current " + CallerNames.currentMethodName () + ", caller " + CallerNames.callerMethodName ());
	}
}
