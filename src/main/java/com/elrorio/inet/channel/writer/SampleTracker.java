package com.elrorio.inet.channel.writer;

import com.elrorio.util.ProxyConfig;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SampleTracker {

	private static final int WINDOW_SIZE = 5;
	private static final long MIN_TIMEOUT = 10_000;

	private final long maxTimeout;
	private final ProxyConfig clock;
	private final List<TimeRange> samples;

	private WindowState state;
	private long average;
	private long timeout;
	private int onTimeCount;
	private int lateCount;

	private static final String[] STRINGS;

	// Text is stored XOR-encoded with a five-value key.
	static {
		String[] encoded = {"", "", "", "", "", "", "", ""};
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++) {
				int key;
				switch (position % 5) {
					case 0:
						key = 115;
						break;
					case 1:
						key = 77;
						break;
					case 2:
						key = 29;
						break;
					case 3:
						key = 61;
						break;
					default:
						key = 66;
						break;
				}
				chars[position] = (char) (chars[position] ^ key);
			}
			STRINGS[index] = new String(chars).intern();
		}
	}

	public SampleTracker(long maxTimeout, ProxyConfig clock) {
		this.maxTimeout = maxTimeout;
		this.clock = clock;
		this.samples = new LinkedList<>();
		this.state = WindowState.FILLING;
	}

	public void sample(long currentTime) {
		state.handle(this, currentTime);
	}

	public int getOnTimeCount() {
		return onTimeCount;
	}

	public int getLateCount() {
		return lateCount;
	}

	@Override
	public String toString() {
		return STRINGS[4] + maxTimeout +
				STRINGS[2] + clock +
				STRINGS[1] + samples +
				STRINGS[7] + state +
				STRINGS[5] + average +
				STRINGS[0] + timeout +
				STRINGS[3] + onTimeCount +
				STRINGS[6] + lateCount +
				'}';
	}

	private void addSample(long currentTime) {
		this.samples.add(new TimeRange(currentTime));
		Collections.sort(this.samples);

		if (this.isWindowFull()) {
			this.updateAverage();
			this.updateTimeout();
			this.state = WindowState.FULL;
		}
	}

	private void processSample(long currentTime) {
		this.insertSample(currentTime);
		this.pruneSamples();
		this.classifySample(currentTime);
	}

	private boolean isWindowFull() {
		return this.samples.size() == WINDOW_SIZE;
	}

	private void insertSample(long currentTime) {
		if (currentTime < this.samples.get(0).start && currentTime < this.average + this.timeout) {
			this.samples.remove(0);
			this.samples.add(new TimeRange(currentTime));
			Collections.sort(this.samples);
			this.updateAverage();
		}
	}

	private void pruneSamples() {
		for (TimeRange sample : new LinkedList<>(this.samples)) {
			if (sample.isExpired(this.clock) && this.samples.size() > 1) {
				this.samples.remove(sample);
			}
		}
	}

	private void classifySample(long currentTime) {
		if (currentTime > this.average + this.timeout) {
			this.countLate();
		} else {
			this.countOnTime();
		}
	}

	private void countLate() {
		this.lateCount++;
		this.onTimeCount = 0;
	}

	private void countOnTime() {
		this.onTimeCount++;
		this.lateCount = 0;
	}

	private void updateAverage() {
		long total = 0;
		long count = 0;
		for (TimeRange sample : samples) {
			total += sample.start;
			count++;
		}
		this.average = total / count;
	}

	private void updateTimeout() {
		this.timeout = Math.max(Math.min(this.average * WINDOW_SIZE, maxTimeout), MIN_TIMEOUT);
	}

	// Entry points used by the window states.
	static void addSampleTo(SampleTracker tracker, long currentTime) {
		tracker.addSample(currentTime);
	}

	static void processSampleOf(SampleTracker tracker, long currentTime) {
		tracker.processSample(currentTime);
	}
}
