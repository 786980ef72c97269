package app.process;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Setters return a ProcessConfig so calls can chain; ProcessBuilderAdapter returns itself from
 * each one.
 */
public interface ProcessConfig {

	ProcessConfig setCommand (List<String> command);
	
	ProcessConfig setCommand (String... command);
	
	ProcessConfig setDirectory (File directory);
	
	ProcessConfig inheritIO ();
	
	List<String> getCommand ();
	
	Redirect getRedirectOutput ();
	
	Process start () throws IOException;

	File getDirectory ();

	Redirect getRedirectError ();

	Map<String, String> getEnvironment ();
	
	ProcessConfig setEnvironment (String[] environment);

	ProcessConfig setRedirectInput(File file);

	ProcessConfig setRedirectInput(Redirect source);

	ProcessConfig setRedirectError(Redirect destination);

	ProcessConfig setRedirectError(File file);

	ProcessConfig setRedirectErrorStream(boolean redirectErrorStream);

	boolean isRedirectErrorStream();

	Redirect getRedirectInput();

	ProcessConfig setRedirectOutput(Redirect destination);

	ProcessConfig setRedirectOutput(File file);

	/**
	 * Same five kinds as ProcessBuilder.Redirect, but its own class. Instances come only from the
	 * two constants and the three file factories, as both constructors are private.
	 */
	public static class Redirect {
	    /**
	     * Type of redirection.
	     */
	    private enum Type {
	      /**
	       * The type of redirects returned by {@link Redirect#append(File)}.
	       */
	      APPEND,

	      /**
	       * The type of {@link Redirect#INHERIT}.
	       */
	      INHERIT,

	      /**
	       * The type of {@link Redirect#PIPE}.
	       *
	       */
	      PIPE,

	      /**
	       * The type of redirects returned by {@link Redirect#read(File)}.
	       */
	      READ,

	      /**
	       * The type of redirects returned by {@link Redirect#write(File)}.
	       */
	      WRITE
	    };

	    private final Type type;
	    /**
	     * Null for PIPE and INHERIT; set for READ, WRITE and APPEND.
	     */
	    private final File file;


	    /**
	     * Redirects without an associated file.
	     */
	    
	    public static final Redirect PIPE = new Redirect(Type.PIPE);

	    public static final Redirect INHERIT = new Redirect(Type.INHERIT);


	    /**
	     * Return a redirect which reads from the specified file
	     */
	    public static Redirect read (File file) {
	        // The file is stored as given, with no check that it exists or is non-null.
	        return new Redirect(Type.READ, file);
	    }

	    /**
	     * Return a redirect which writes to the specified file
	     */
	    public static Redirect write (File file) {
	        return new Redirect(Type.WRITE, file);
	    }

	    /**
	     * Return a redirect which appends to the specified file
	     */
	    public static Redirect append (File file) {
	        return new Redirect(Type.APPEND, file);
	    }

	    /**
	     * Return the file associated with this redirect, or null if there is
	     * no associated file.
	     *
	     */
	    public File getFile () {
	        return file;
	    }

	    /**
	     * Types of redirects
	     */
	    public Type getType() {
			return type;
		}

		private Redirect(Type type) {
	        this(type, null);
	    }

	    private Redirect(Type type, File file) {
	        this.type = type;
	        this.file = file;
	    }

	}

}
