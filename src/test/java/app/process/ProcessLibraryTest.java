/*
 * Tests the process helpers against a real shell and file system. The ExecutionContext built here
 * writes to two shared byte buffers and records each unsupported feature by name. Further tests
 * cover chmod by digits, caller name lookup, reflective field reads and the PATH search of
 * ExecutableLocator. The shell tests need /bin/sh.
 */
package app.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import app.shell.ExecutionContext;
import app.shell.FileStatus;
import app.shell.FileSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessLibraryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	final ByteArrayOutputStream out = new ByteArrayOutputStream ();
	final ByteArrayOutputStream err = new ByteArrayOutputStream ();
	final List<String> unsupported = new ArrayList<> ();

	ExecutionContext context (File dir, String[] env, String input) {
		return new ExecutionContext () {
			public OutputStream getStandardOutput () { return out; }
			public OutputStream getStandardError () { return err; }
			public InputStream getStandardInput () { return new ByteArrayInputStream (input.getBytes ()); }
			public File getWorkingDirectory () { return dir; }
			public String[] getEnvironment () { return env; }
			public void unsupported (String feature) { unsupported.add (feature); }
		};
	}

	@Test
	public void runUsesTheContextAndReturnsTheExitCode () throws Exception {
		// Canonical, so the path matches what pwd prints even when the temp folder is reached
		// through a symlink.
		File dir = tmp.getRoot ().getCanonicalFile ();
		ProcessRunner runner = new ProcessRunner (context (dir, new String[] {"X=v"}, "in\n"));
		// cat copies the input text, pwd prints the folder, echo $X prints v from X=v, e goes to
		// standard error, and run returns exit code 3.
		int code = runner.run ("/bin/sh", "-c", "cat; pwd; echo $X; echo e >&2; exit 3");
		assertEquals (3, code);
		assertEquals ("in\n" + dir + "\nv\n", out.toString ());
		assertEquals ("e\n", err.toString ());
	}

	@Test
	public void builderAdapterStartsWithCommandDirectoryAndEnvironment () throws Exception {
		File dir = tmp.getRoot ().getCanonicalFile ();
		// Text after a NUL is dropped and an entry without '=' is skipped, so only A=1 and B=2
		// reach the shell, and echo prints 12.
		Process process = new ProcessBuilderAdapter (context (null, null, ""))
				.setCommand ("/bin/sh", "-c", "echo $A$B; pwd")
				.setDirectory (dir)
				.setEnvironment (new String[] {"A=1", "B=2\0C=3", "D"})
				.start ();
		assertEquals ("12\n" + dir + "\n", new String (process.getInputStream ().readAllBytes ()));
		assertEquals (0, process.waitFor ());
	}

	@Test
	public void builderAdapterEnvironmentLinesAndUnsupportedRedirects () {
		ProcessConfig config = new ProcessBuilderAdapter (context (null, null, ""), "true");
		int inherited = config.getEnvironment ().size ();
		// Null keeps the inherited environment, so the size does not change.
		config.setEnvironment (null);
		assertEquals (inherited, config.getEnvironment ().size ());
		config.setEnvironment (new String[] {"A=x=y", "B=2\0C=3", "D", "E="});
		// The array replaces the inherited variables: A splits at its first '=', B keeps only the
		// text before the NUL, D has no '=' and is dropped, and E maps to an empty value.
		assertEquals (Map.of ("A", "x=y", "B", "2", "E", ""), config.getEnvironment ());

		File file = new File ("f");
		// Every redirect setter returns the same config for chaining, but only reports its feature
		// name to the context.
		assertSame (config, config.inheritIO ().setRedirectInput (file).setRedirectInput (ProcessConfig.Redirect.INHERIT)
				.setRedirectError (file).setRedirectError (ProcessConfig.Redirect.INHERIT).setRedirectErrorStream (true)
				.setRedirectOutput (file).setRedirectOutput (ProcessConfig.Redirect.INHERIT));
		assertEquals (Arrays.asList ("inheritIO", "redirectInput", "redirectInput", "redirectError", "redirectError",
				"redirectErrorStream", "redirectOutput", "redirectOutput"), unsupported);
		// Output stays piped after the unsupported redirects.
		assertSame (ProcessConfig.Redirect.PIPE, config.getRedirectOutput ());
	}

	@Test
	public void chmodSetsOwnerFromThirdLastDigitAndEverybodyFromLast () throws Exception {
		File file = tmp.newFile ();
		// For 750 the owner takes 7 (rwx), the last digit 0 goes to group and others, and the
		// middle 5 is not used.
		assertEquals (0, FilePermissions.chmod (file, "750"));
		assertEquals ("rwx------", PosixFilePermissions.toString (Files.getPosixFilePermissions (file.toPath ())));
		// shorter than three digits: the owner digit counts as 0
		assertEquals (0, FilePermissions.chmod (file, "6"));
		// For 6 the owner gets 0 (---), and 6 gives rw- to both group and others.
		assertEquals ("---rw-rw-", PosixFilePermissions.toString (Files.getPosixFilePermissions (file.toPath ())));
		// the file system refuses: a file that is not there
		assertEquals (-1, FilePermissions.chmod (new File (tmp.getRoot (), "missing"), "750"));
	}

	@Test
	public void callerNames () {
		// currentMethodName names the method that calls it; callerMethodName, called from callee,
		// names callee's caller.
		assertEquals ("callerNames", CallerNames.currentMethodName ());
		assertEquals ("callerNames", callee ());
	}

	String callee () {
		return CallerNames.callerMethodName ();
	}

	static class Base {
		private final String secret = "s";
	}

	static class Sub extends Base {
	}

	@Test
	public void getFieldValueReadsFieldsDeclaredByTheClassItself () {
		// The private field declared by Base is read from a Sub instance.
		assertEquals ("s", ReflectionUtil.getFieldValue (Base.class, "secret", new Sub ()));
		for (String name : new String[] {"nope", "secret"}) {
			try {
				// Sub declares no fields itself, so a missing name and an inherited one both throw
				// IllegalArgumentException.
				ReflectionUtil.getFieldValue (Sub.class, name, new Sub ());
				fail (name);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void locateSearchesEachPathEntry () throws Exception {
		File empty = tmp.newFolder ("empty"), bin = tmp.newFolder ("bin");
		new File (bin, "tool").createNewFile ();
		boolean[] executable = {false};
		// This FileSystem checks existence on disk and takes executability from the flag the test
		// changes.
		FileSystem fs = path -> {
			if (new File (path).exists () == false)
				throw new FileNotFoundException (path);
			return new FileStatus () {
				public boolean isDirectory () { return false; }
				public boolean isExecutable () { return executable[0]; }
			};
		};
		String path = empty + File.pathSeparator + bin;
		String tool = bin + File.separator + "tool";
		// The empty folder comes first and has no tool; bin has one, but it counts only when
		// executable, unless the last argument is false.
		assertNull (ExecutableLocator.locate (fs, "tool", path));
		assertEquals (tool, ExecutableLocator.locate (fs, "tool", path, false));
		executable[0] = true;
		assertEquals (tool, ExecutableLocator.locate (fs, "tool", path));
		// An empty name comes back unchanged rather than null.
		assertEquals ("", ExecutableLocator.locate (fs, "", path));
	}
}
