/*
 * Runs an external command with the context's environment and working directory, and copies bytes
 * between the process and the given streams while it runs. run and runWithOutput fill in default
 * streams from the context and hand off to runWithStreams. runWithStreams starts the process
 * through Runtime.exec, pumps the streams, then returns the exit code from waitFor. Each stream is
 * copied by its own StreamPumper thread.
 */
package app.process;

import app.shell.ExecutionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProcessRunner {

	protected final ExecutionContext context;

	public ProcessRunner (ExecutionContext context) {
		this.context = context;
	}

	public int runWithOutput (OutputStream standardOutput, String... command) throws IOException, InterruptedException {
		return runWithStreams (standardOutput, context.getStandardError (), command);
	}


	public int run (String... command) throws IOException, InterruptedException {
		return runWithOutput (context.getStandardOutput (), command);
	}
	

	public int runWithStreams (OutputStream standardOutput, OutputStream errorOutput, String... command) throws IOException, InterruptedException {
		Process process = startProcess (command);
		InputStream standardInput = context.getStandardInput ();
		pumpStreams (process, standardInput, standardOutput, errorOutput);
		return process.waitFor ();
	}

	public Process startProcess (String... command) throws IOException {
		return Runtime.getRuntime ().exec (command, context.getEnvironment (), context.getWorkingDirectory ());
	}

	/**
	 * Only the output and error pumpers are joined; the input pumper is just asked to stop once
	 * both have reached end of stream.
	 */
	private void pumpStreams (Process process, InputStream standardInput, OutputStream standardOutput, OutputStream errorOutput) {
		InputStream processOutput = process.getInputStream ();
		InputStream processError = process.getErrorStream ();
		OutputStream processInputStream = process.getOutputStream ();
		Thread outputThread = new StreamPumper (processOutput, standardOutput, false);
		Thread errorThread = new StreamPumper (processError, errorOutput, false);
		StreamPumper inputThread = new StreamPumper (standardInput, processInputStream, true);
		outputThread.start ();
		errorThread.start ();
		inputThread.start ();
		try {
			outputThread.join ();
		} catch (InterruptedException interrupted) {
			// Restoring the interrupt flag makes the later waitFor in runWithStreams throw
			// InterruptedException instead of blocking.
			Thread.currentThread ().interrupt ();
		}
		try {
			errorThread.join ();
		} catch (InterruptedException interrupted) {
			Thread.currentThread ().interrupt ();
		}
		inputThread.requestStop ();
		try {
			errorOutput.flush ();
		} catch (IOException ignored) {
		}
		try {
			standardOutput.flush ();
		} catch (IOException ignored) {
		}
		try {
			// Closing the process's standard input signals end of input to the child.
			processInputStream.close ();
		} catch (IOException ignored) {
		}
		try {
			processOutput.close ();
		} catch (IOException ignored) {
		}
		try {
			processError.close ();
		} catch (IOException ignored) {
		}
	}


	/**
	 * Copies 1024-byte chunks until end of stream, a stop request or any exception. With pollInput
	 * set, it feeds the process's input: it waits for data before its first blocking read and
	 * closes its destination when done.
	 */
	private static class StreamPumper extends Thread {

		private volatile boolean stopped;
		private final Object lock = new Object ();
		private InputStream input;
		private OutputStream output;
		private boolean pollInput;

		StreamPumper (InputStream input, OutputStream output, boolean pollInput) {
			this.input = input;
			this.output = output;
			this.pollInput = pollInput;
		}

		/**
		 * The flag is set before notify, so a pumper woken from its poll wait sees it on the next
		 * loop check.
		 */
		public void requestStop () {
			stopped = true;
			synchronized (lock) {
				lock.notify ();
			}
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			int numberOfBytesRead;
			boolean inputReady = false;
			try {
				while (stopped == false) {
					if (pollInput && inputReady == false) {
						// poll until input is available before the first blocking read
						if (input.available () == 0) {
							synchronized (lock) {
								// Returns after 10 ms, or sooner when requestStop notifies the
								// lock.
								lock.wait (10);
							}
							continue;
						}
						inputReady = true;
					}
					numberOfBytesRead = input.read(buffer);
					if (numberOfBytesRead == - 1)
						break;
					output.write(buffer, 0, numberOfBytesRead);
				}
			} catch (Exception ignored) {
			} finally {
				// Only the input pumper closes its destination, which is the process's standard
				// input; the output and error pumpers leave the caller's streams open.
				if (pollInput)
					try {
						output.close ();
					} catch (IOException ignored) {
					}
			}
		}
	}
}
