package com.elrorio.util;

/**
 * This thread displays a spinner until the thread has been shutdown.
 */
class ProgressSpinner extends Thread {

	/* Shutdown condition */
	private volatile boolean running;

	/* Fill character */
	private char fillChar = '*';

	/**
	 * Constructor. Initialize the progress indicator.
	 *
	 * @param label The label to display before the progress indicator.
	 */
	ProgressSpinner(String label) {

		System.out.print(label);
	}

	/**
	 * The spinner.
	 */
	@Override
	public void run() {

		final int mode = Preconditions.mode;
		final int oldPriority = Thread.currentThread().getPriority();
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		try {
			running = true;
			while (running) {
				System.out.print("" + fillChar);
				try {
					Thread.currentThread();
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
				if (mode != 0) {
					return;
				}
			}
		} finally {
			Thread.currentThread().setPriority(oldPriority);
		}
	}

	/**
	 * Shutdown the spinner.
	 */
	public void shutdown() {

		running = false;
	}
}
