/*
 * Holds a non-negative time span as an amount plus a TimeUnit, and uses it to convert, sleep, wait
 * and join. The minute, hour and day factories store seconds, so ofHours(2) keeps 7200 SECONDS.
 * Equality, hashing and ordering all go through toNanos, so spans built in different units match
 * when their nanosecond totals agree.
 */
package com.elrorio.util;

import java.util.concurrent.TimeUnit;

public class ProxyConfig implements Comparable<ProxyConfig> {

	public static ProxyConfig ofNanos(long duration) {
		return new ProxyConfig(duration, TimeUnit.NANOSECONDS);
	}

	public static ProxyConfig ofMicros(long duration) {
		return new ProxyConfig(duration, TimeUnit.MICROSECONDS);
	}

	public static ProxyConfig ofMillis(long duration) {
		return new ProxyConfig(duration, TimeUnit.MILLISECONDS);
	}

	public static ProxyConfig ofSeconds(long duration) {
		return new ProxyConfig(duration, TimeUnit.SECONDS);
	}

	/**
	 * Multiplies into seconds instead of using TimeUnit.MINUTES, so ofMinutes(3) stores amount 180
	 * with unit SECONDS, and toString shows that form.
	 */
	public static ProxyConfig ofMinutes(long duration) {
		return new ProxyConfig(duration * 60, TimeUnit.SECONDS);
	}

	public static ProxyConfig ofHours(long duration) {
		return new ProxyConfig(duration * 60 * 60, TimeUnit.SECONDS);
	}

	public static ProxyConfig ofDays(long duration) {
		return new ProxyConfig(duration * 60 * 60 * 24, TimeUnit.SECONDS);
	}

	public final long        amount;
	public final TimeUnit    unit;

	/**
	 * Checks amount against a floor of 0 and unit for null before assigning each field.
	 */
	public ProxyConfig(long amount, TimeUnit unit) {
		Preconditions.checkAtLeast(amount, 0, STRINGS[0]);
		this.amount = amount;
		Preconditions.checkNotNull(unit);
		this.unit = unit;
	}

	public long toNanos() {
		return unit.toNanos(amount);
	}

	public long toMicros() {
		return unit.toMicros(amount);
	}

	public long toMillis() {
		return unit.toMillis(amount);
	}

	public long toSeconds() {
		return unit.toSeconds(amount);
	}

	public long toMinutes() {
		return unit.toMinutes(amount);
	}

	public long toHours() {
		return unit.toHours(amount);
	}

	public long toDays() {
		return unit.toDays(amount);
	}

	/**
	 * TimeUnit.timedWait calls Object.wait, so the caller must hold the monitor of object, or the
	 * call throws IllegalMonitorStateException.
	 */
	public void waitOn(Object object) throws InterruptedException {
		unit.timedWait(object, amount);
	}

	public void joinThread(Thread thread) throws InterruptedException {
		unit.timedJoin(thread, amount);
	}

	public void sleep() throws InterruptedException {
		unit.sleep(amount);
	}

	/**
	 * Returns normally whether the sleep finishes or is interrupted, because the exception is
	 * dropped.
	 */
	public void sleepQuietly() {
		try {
			sleep();
		} catch (Exception ignore) {}
	}

	/**
	 * Compares nanosecond totals, so ofMillis(1) and ofMicros(1000) compare as 0.
	 */
	public int compareTo(ProxyConfig o) {
		return toNanos() < o.toNanos() ? -1 : toNanos() == o.toNanos() ? 0 : 1;
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ProxyConfig config = (ProxyConfig) o;

		return config.toNanos() == toNanos();
	}

	/**
	 * Folds the 64-bit nanosecond total into 32 bits by XOR of its two halves, consistent with
	 * equals.
	 */
	public int hashCode() {
		long nanos = toNanos();
		return (int) (nanos ^ (nanos >>> 32));
	}

	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(STRINGS[1]);
		sb.append(amount);
		sb.append(STRINGS[2]);
		sb.append(unit);
		sb.append('}');
		return sb.toString();
	}

	private static final String[] STRINGS;

	// XOR-decoded message strings
	static {
		String[] encoded = { "", "", "" };
		int[] key = { 66, 114, 89, 11, 104 };
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ key[j % 5]);
			}
			STRINGS[i] = new String(chars).intern();
		}
	}
}
