package com.elrorio.inet.channel.writer;

import com.elrorio.util.Duration;
import com.elrorio.util.Preconditions;
import com.elrorio.util.ProxyConfig;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RateAdjuster implements Pacer {

	private static final int MIN_LEVEL = 1;
	private static final int MAX_LEVEL = 5;
	private static final int BATCH_SIZE = 10;
	private static final int STEP = 3;
	private static final int LIMIT = 10;
	private static final double EXPONENT = 1.5;

	private final Duration source;
	private final long timeout;
	private final SampleTracker tracker;
	private final Logger logger;

	private int channels;
	private Phase phase;
	private double rate;
	private double maxRate;
	private volatile long sampleTime;
	private volatile long delay;
	private double increment;

	private static final String[] STRINGS;

	// Text is stored XOR-encoded with a five-value key.
	static {
		String[] encoded = {"", "", "", "", "", "", "", "", "", "", ""};
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++) {
				int key;
				switch (position % 5) {
					case 0:
						key = 87;
						break;
					case 1:
						key = 12;
						break;
					case 2:
						key = 107;
						break;
					case 3:
						key = 66;
						break;
					default:
						key = 99;
						break;
				}
				chars[position] = (char) (chars[position] ^ key);
			}
			STRINGS[index] = new String(chars).intern();
		}
	}

	public RateAdjuster(Duration source, ProxyConfig timeoutUnit, long maxTimeout, ProxyConfig clock) {
		Preconditions.checkNotNull(source);
		this.source = source;
		this.timeout = timeoutUnit.toMicros();
		this.tracker = new SampleTracker(maxTimeout, clock);
		this.logger = Logger.getLogger(STRINGS[9]);
	}

	@Override
	public void setWindowSize(int channels) {
		this.channels = channels;
		this.phase = Phase.SLOW_START;
		computeRate();
		updateDelay();
	}

	@Override
	public long getBaseDelay() {
		return timeout;
	}

	@Override
	public void setLastSent(long sampleTime) {
		this.sampleTime = sampleTime;
		tracker.sample(this.sampleTime);
		phase.adjust(this);
	}

	@Override
	public long getInterval() {
		return delay;
	}

	@Override
	public long getLastSent() {
		return sampleTime;
	}

	@Override
	public String toString() {
		return STRINGS[4] + source +
				STRINGS[8] + channels +
				STRINGS[6] + timeout +
				STRINGS[3] + tracker +
				STRINGS[2] + phase +
				STRINGS[5] + rate +
				STRINGS[1] + sampleTime +
				STRINGS[0] + delay +
				STRINGS[7] + increment +
				'}';
	}

	private void computeRate() {
		rate = source.getBaseValue() / (channels * 8.0);
		maxRate = rate;
	}

	private void updateDelay() {
		delay = Math.round(1E06 / rate);
		logState();
	}

	private void increaseRate() {
		if (tracker.getOnTimeCount() > MIN_LEVEL) {
			increment = Math.round(Math.pow(tracker.getOnTimeCount(), EXPONENT));
			rate += increment;
			clampRate();
			updateDelay();
			return;
		} else if (tracker.getLateCount() > MAX_LEVEL) {
			rate -= increment;
			phase = Phase.CONGESTION_AVOIDANCE;
		}
		clampRate();
		updateDelay();
	}

	// Grows the rate on consecutive on-time samples, shrinks it on consecutive late ones.
	private void decreaseRate() {
		if (tracker.getOnTimeCount() > MIN_LEVEL) {
			rate += tracker.getOnTimeCount() > LIMIT ? rate / LIMIT : tracker.getOnTimeCount() % STEP;
			clampRate();
			updateDelay();
			return;
		} else if (tracker.getLateCount() > MIN_LEVEL) {
			rate -= tracker.getLateCount() > LIMIT ? rate / LIMIT : tracker.getLateCount() % STEP;
		}
		clampRate();
		updateDelay();
	}

	private void clampRate() {
		rate = Math.min(rate, maxRate);
	}

	private void logState() {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, String.format(STRINGS[10], rate, sampleTime, delay));
		}
	}

	// Entry points used by the phases.
	static void increaseRateOf(RateAdjuster adjuster) {
		adjuster.increaseRate();
	}

	static void decreaseRateOf(RateAdjuster adjuster) {
		adjuster.decreaseRate();
	}
}
