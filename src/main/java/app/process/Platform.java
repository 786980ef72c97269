/*
 * Reads os.name once at class load; a missing property counts as not Windows.
 */
package app.process;

public class Platform {

	public static final boolean isWindows = System.getProperty ("os.name", "").startsWith ("Windows");
}
