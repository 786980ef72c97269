package app.process;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FilePermissions {

	/**
	 * Looked up reflectively once. If any of the three setters is missing, none is used and chmod
	 * runs /bin/chmod instead.
	 */
	private static final Method writableMethod;
	private static final Method readableMethod;
	private static final Method executableMethod;
	private static final boolean reflectionSupported;
	
	static {
		boolean support = true;
	    Method w = null, r = null, e = null;
	    try {
	        w = File.class.getMethod ("setWritable", new Class[] {boolean.class, boolean.class});
	        r = File.class.getMethod ("setReadable", new Class[] {boolean.class, boolean.class});
	        e = File.class.getMethod ("setExecutable", new Class[] {boolean.class, boolean.class});
	    } catch (Exception ex) {
	    	support = false;
	    }
	    writableMethod = w;
	    readableMethod = r;
	    executableMethod = e;
	    reflectionSupported = support;
	}
	

	/**
	 * Sets the file or folder permissions. Where the permission setters of File are available,
	 * the last digit of the mode is applied for everybody and the third digit from the end for
	 * the owner only; otherwise /bin/chmod is run.
	 * @param file to set permissions for
	 * @param mode is the octal number setting read, write, and execute permission.
	 * @return 0 if the permissions were set, -1 on failure, or the exit value of chmod.
	 */
	public static int chmod (File file, String mode) {
		if (reflectionSupported == false) {
			
			try {
				// Returns chmod's own exit value. An IOException falls through to -1, and an
				// interrupt restores the thread's flag before returning -1.
				Process process = Runtime.getRuntime ().exec (new String[] {"/bin/chmod", mode, file.getAbsolutePath ()});
				process.waitFor ();
				return process.exitValue ();
		    } catch (IOException ex) {
		    	
		    } catch (InterruptedException ex) {
				Thread.currentThread ().interrupt ();
		    }
			
		} else {
			// the owner digit is the third from the end, the last digit applies to everybody
			char owner = (mode.length () < 3 ? '0' : mode.charAt (mode.length () - 3));
			char world = (mode.length () < 1 ? '0' : mode.charAt (mode.length () - 1));
			// Everybody's digit goes first and the owner's second, so the owner-only call
			// overrides the owner bits. For "750", everybody gets nothing, then the owner gets 7
			// (rwx). The group digit is ignored.
			if (FilePermissions.setPermissions (file, world, false) == false) 
				return -1;
			if (FilePermissions.setPermissions (file, owner, true) == false) 
				return -1;
			return 0;
		}
		return -1;
	}
	
	private static boolean setPermissions (File file, char permission, boolean ownerOnly) {
		int num = Character.digit (permission, 8);
		boolean ok = true;
		try {
			int bit;
			// Octal bits are 1 execute, 2 write and 4 read, so '6' sets read and write and clears
			// execute.
			bit = 1<<0;
			if ((num & bit) == bit)
				ok &= (Boolean) executableMethod.invoke (file, new Object[] {true, ownerOnly});
			else
				ok &= (Boolean) executableMethod.invoke (file, new Object[] {false, ownerOnly});
			bit = 1<<1;
			if ((num & bit) == bit)
				ok &= (Boolean) writableMethod.invoke (file, new Object[] {true, ownerOnly});
			else
				ok &= (Boolean) writableMethod.invoke (file, new Object[] {false, ownerOnly});
			bit = 1<<2;
			if ((num & bit) == bit)
				ok &= (Boolean) readableMethod.invoke (file, new Object[] {true, ownerOnly});
			else
				ok &= (Boolean) readableMethod.invoke (file, new Object[] {false, ownerOnly});
	    } catch (IllegalAccessException ex) {
	        ok = false;
	    } catch (InvocationTargetException ex) {
	        ok = false;
	    }
	    return ok;
	}
}
