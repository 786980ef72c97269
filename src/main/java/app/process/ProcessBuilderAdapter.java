package app.process;

import app.shell.ExecutionContext;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ProcessBuilderAdapter implements ProcessConfig {

	private final ExecutionContext context;
	private final ProcessBuilder builder;
	
	public ProcessBuilderAdapter (ExecutionContext context) {
		this.context = context;
		builder = new ProcessBuilder ();
	}
	
	public ProcessBuilderAdapter (ExecutionContext context, String... command) {
		this.context = context;
		builder = new ProcessBuilder (command);
	}
	
	@Override
	public ProcessConfig setCommand(List<String> command) {
		builder.command (command);
		return this;
	}

	@Override
	public ProcessConfig setCommand(String... command) {
		builder.command (command);
		return this;
	}

	@Override
	public ProcessConfig setDirectory(File directory) {
		builder.directory (directory);
		return this;
	}

	@Override
	public ProcessConfig inheritIO() {
		context.unsupported ("inheritIO");
		return this;
	}

	@Override
	public List<String> getCommand() {
		return builder.command ();
	}

	@Override
	public Redirect getRedirectOutput() {
		return Redirect.PIPE;
	}

	@Override
	public Process start() throws IOException {
		return builder.start ();
	}

	@Override
	public File getDirectory() {
		return builder.directory ();
	}

	@Override
	public Redirect getRedirectError() {
		return Redirect.PIPE;
	}

	@Override
	public Map<String, String> getEnvironment() {
		return builder.environment ();
	}

	@Override
	public ProcessConfig setEnvironment (String[] environment) {
		applyEnvironment (builder, environment);
		return this;
	}
	
	@Override
	public ProcessConfig setRedirectInput(File file) {
		context.unsupported ("redirectInput");
		return this;
	}

	@Override
	public ProcessConfig setRedirectInput(Redirect source) {
		context.unsupported ("redirectInput");
		return this;
	}

	@Override
	public ProcessConfig setRedirectError(Redirect destination) {
		context.unsupported ("redirectError");
		return this;
	}

	@Override
	public ProcessConfig setRedirectError(File file) {
		context.unsupported ("redirectError");
		return this;
	}

	@Override
	public ProcessConfig setRedirectErrorStream(boolean redirectErrorStream) {
		context.unsupported ("redirectErrorStream");
		return this;
	}

	@Override
	public boolean isRedirectErrorStream() {
		return false;
	}

	@Override
	public Redirect getRedirectInput() {
		return Redirect.PIPE;
	}

	@Override
	public ProcessConfig setRedirectOutput(Redirect destination) {
		context.unsupported ("redirectOutput");
		return this;
	}

	@Override
	public ProcessConfig setRedirectOutput(File file) {
		context.unsupported ("redirectOutput");
		return this;
	}

	private static void applyEnvironment (ProcessBuilder processBuilder, String[] environment) {
		int pos;
		if (environment == null) {
			return;
		}
		processBuilder.environment ().clear ();
		for (String line : environment) {
			if (line.indexOf ('\u0000') != - 1)
				line = line.replaceFirst ("\0.*", "");
			pos = line.indexOf ('=');
			if (pos != - 1) {
				processBuilder.environment ().put (line.substring (0, pos), line.substring (pos + 1));
			}
		}
	}


}
