package com.elrorio.inet.channel.writer;

import com.elrorio.util.ProxyConfig;
import java.util.concurrent.TimeUnit;
import com.elrorio.util.TimeUtils;

public class TimeRange implements Comparable<TimeRange> {

	public final long start;
	public final long end;

	private static final String[] STRINGS;

	// Text is stored XOR-encoded with a five-value key.
	static {
		String[] encoded = {"", ""};
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++) {
				int key;
				switch (position % 5) {
					case 0:
						key = 33;
						break;
					case 1:
						key = 82;
						break;
					case 2:
						key = 104;
						break;
					case 3:
						key = 2;
						break;
					default:
						key = 17;
						break;
				}
				chars[position] = (char) (chars[position] ^ key);
			}
			STRINGS[index] = new String(chars).intern();
		}
	}

	public TimeRange(long start, long end) {
		this.start = start;
		this.end = end;
	}

	public TimeRange(long start) {
		this(start, TimeUtils.currentTime(TimeUnit.MICROSECONDS));
	}

	public boolean isExpired(ProxyConfig expiry) {
		return TimeUtils.isExpired(end + expiry.toMicros(), TimeUnit.MICROSECONDS);
	}

	// Orders by descending start.
	@Override
	public int compareTo(TimeRange other) {
		return Long.compare(other.start, start) < 0 ? -1 : Long.compare(other.start, start) == 0 ? 0 : 1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TimeRange that = (TimeRange) o;
		return start == that.start && end == that.end;
	}

	@Override
	public int hashCode() {
		int result = (int) (start ^ (start >>> 32));
		result = 31 * result + (int) (end ^ (end >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return STRINGS[1] + start +
				STRINGS[0] + end +
				'}';
	}
}
