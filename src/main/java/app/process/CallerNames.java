/*
 * Reports method names from the current thread's stack trace, using a frame offset measured once
 * when the class is initialised.
 */
package app.process;

public class CallerNames {
	private static final int callerDepth;
	
	static {
		int frame = 0;
		StackTraceElement[] stackTrace = Thread.currentThread ().getStackTrace ();
		for(StackTraceElement element : stackTrace) {
			frame++;
			if (element.getClassName ().equals (CallerNames.class.getName ()))
				break;
		}
		// callerDepth is one past the index of the first CallerNames frame seen during static
		// initialisation; currentMethodName reads the frame at that depth and callerMethodName
		// reads one deeper.
		callerDepth = frame;
	}
	

	/**
	 * Get the method name for the calling caller
	 */
	public static String callerMethodName() {
		return Thread.currentThread().getStackTrace()[callerDepth + 1].getMethodName();
	}
	
	
	public static String currentMethodName() {
		return Thread.currentThread ().getStackTrace ()[callerDepth].getMethodName ();
	}

}
