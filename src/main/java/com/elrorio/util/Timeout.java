package com.elrorio.util;

public class Timeout {

	private final long value;
	private final long deadline;

	private volatile boolean cancelled;
	private volatile Thread waiter;

	private static final String message = "";

	public static void waitUntilExceeded(long timeout) {

		new Timeout(timeout).waitUntilExceeded();

	}

	public Timeout(long value) {
		Preconditions.checkAtLeast(value, 0L, message);

		this.value = value;
		this.deadline = Clock.now() + this.value;

	}

	/**
	 * 
	 * @return timeout value in milliseconds
	 */
	public long getValue() {
		return value;
	}

	/**
	 * 
	 * @return remained milliseconds
	 */
	public long remainedTime() {
		return deadline - Clock.now();
	}

	/**
	 * 
	 * @return true if the timeout exceeded
	 */
	public boolean isExceeded() {

		return Clock.now() > deadline;

	}

	/**
	 * Forces waiting thread to stop waiting and exit
	 */
	public void cancel() {

		cancelled = true;

		Thread thread = waiter;
		if (thread == null) {
			return;
		}

		thread.interrupt();

	}

	/**
	 * Waits until time has exceeded
	 * 
	 * This method might stop waiting if cancelled
	 */
	public synchronized void waitUntilExceeded() {

		waiter = Thread.currentThread();

		while (!isExceeded()) {

			if (cancelled) {
				break;
			}

			long remainedTime = remainedTime();

			try {
				remainedTime = remainedTime > 0 ? remainedTime : 0;
				Thread.sleep(remainedTime);
			} catch (InterruptedException e) {
			}
		}

		waiter = null;

	}

}
