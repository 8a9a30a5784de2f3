/*
 * Prints a fixed text over and over on its own thread, about once a millisecond, until stop is
 * called or the thread is interrupted. start and stop are called from the caller's thread, and the
 * volatile stopped flag carries the request across. While running, the spinner thread raises its
 * own priority to the maximum and restores it on exit.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Preconditions;

import java.io.PrintStream;

public class Spinner implements Runnable {

	private final PrintStream out;
	private final String text;
	private volatile boolean stopped;
	private int savedPriority;
	private Thread thread;

	private static final String emptyName = "";

	private static final String threadName;

	// Decodes the stored thread name.
	static {
		char[] chars = "".toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 110;
				break;
			case 1:
				key = 54;
				break;
			case 2:
				key = 104;
				break;
			case 3:
				key = 63;
				break;
			default:
				key = 49;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		threadName = new String(chars).intern();
	}

	public Spinner(PrintStream out, String text) {
		Preconditions.checkNotNull(out);
		this.out = out;
		// Concatenation turns a null text into the string "null" instead of failing.
		this.text = "" + text;
	}

	public void start() {
		// Reset before the thread starts so an early stop() is not lost.
		this.stopped = false;
		this.thread = new Thread(this, threadName);
		this.thread.start();
	}

	public void stop() {
		this.stopped = true;
	}

	@Override
	public void run() {
		raisePriority();
		try {
			do {
				// The flag is checked before each print, so a stop that arrives before the first
				// pass prints nothing.
				if (this.stopped) {
					break;
				}
				printText();
				pause();
			} while (true);
		} finally {
			restorePriority();
			clearThread();
		}
	}

	private void raisePriority() {
		this.savedPriority = Thread.currentThread().getPriority();
		Thread.currentThread().setPriority(10);
	}

	private void restorePriority() {
		Thread.currentThread().setPriority(this.savedPriority);
	}

	private void printText() {
		this.out.print(this.text);
	}

	private void pause() {
		try {
			Thread.sleep(1L);
		} catch (InterruptedException e) {
			// Restores the interrupt status and ends the loop after this pass.
			Thread.currentThread().interrupt();
			this.stopped = true;
		}
	}

	private void clearThread() {
		this.thread = null;
	}
}
