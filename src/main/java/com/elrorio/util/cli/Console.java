/*
 * Wraps a reader and a print stream for interactive text work: printing, reading a line after a
 * prompt, and repeating a prompt until one of a fixed set of answers is given. A lazily created
 * shared instance reads standard input in the platform default charset and writes to standard
 * output, and close leaves its streams open. Prompts can run a Spinner that prints text on a
 * background thread until the line has been read.
 */
package com.elrorio.util.cli;

import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

public class Console {

	private static final String emptyText = "";
	private static volatile Console instance;

	/**
	 * Synchronized so that concurrent first calls create only one shared instance.
	 */
	public static synchronized Console getInstance() {
		if (instance == null) {
			instance = new Console(new BufferedReader(new InputStreamReader(System.in, Charset.defaultCharset())),
					System.out);
		}

		return instance;
	}

	private final BufferedReader reader;
	private final PrintStream out;

	public Console(Reader reader, PrintStream out) {
		Preconditions.checkNotNull(reader);
		this.reader = new BufferedReader(reader);

		Preconditions.checkNotNull(out);
		this.out = out;
	}

	public void print(String message) {
		this.out.print(message);
	}

	public void println(String message) {
		this.out.println(message);
	}

	public void newLine() {
		this.out.println();
	}

	public void printf(String format, Object... args) {
		this.out.printf(format, args);
	}

	public void printStackTrace(Throwable t) {
		t.printStackTrace(out);
	}

	public String prompt(String message) throws IOException {
		return promptAndRead(message, false);
	}

	public String promptAndRead(String message, boolean newLineBeforeRead) throws IOException {
		print(message);
		if (newLineBeforeRead) {
			newLine();
		}

		return readLine();
	}

	public String promptMessage(String message) throws IOException {
		return promptWithSpinner(message, "", false);
	}

	public String promptWithSpinner(String message, String spinnerText, boolean newLineBeforeRead) throws IOException {
		Spinner spinner = new Spinner(this.out, spinnerText);

		try {
			spinner.start();
			return promptAndRead(message, newLineBeforeRead);
		} finally {
			spinner.stop();
		}
	}

	public String promptUntilOneOf(String message, String... validOptions) throws IOException {
		List<String> options = toUpperList(validOptions);
		while (true) {
			String answer = prompt(message);
			// The match ignores case because both sides are upper-cased; "y" matches an option
			// given as "Y". The loop has no attempt limit.
			if (options.contains(answer.toUpperCase())) {
				return answer;
			}
		}
	}

	public String readLine() throws IOException {
		return this.reader.readLine();
	}

	public void waitForChar(char exitChar) throws IOException {
		int bite;
		// Reads raw bytes directly from System.in, not through this console's reader, and stops at
		// exitChar or at end of stream.
		while ((bite = System.in.read()) != -1) {
			if (bite == exitChar) {
				break;
			}
		}
	}

	public void close() {
		// The shared instance wraps System.in and System.out, so closing it is skipped.
		if (this == instance) {
			return;
		}

		IoUtils.closeQuietly(this.reader);
		IoUtils.closeQuietly(this.out);
	}

	private List<String> toUpperList(String[] validOptions) {
		List<String> options = new LinkedList<>();
		for (String validOption : validOptions) {
			options.add(validOption.toUpperCase());
		}
		return options;
	}
}
