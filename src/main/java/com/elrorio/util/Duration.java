/*
 * Immutable amount of time stored as a value plus a DurationUnit. Comparison, equality and hashing
 * all go through getBaseValue, which multiplies the value by the unit's factor. Durations in
 * different units that give the same base value therefore compare, test equal and hash alike. The
 * ofMillis through ofHours factories only fix the unit.
 */
package com.elrorio.util;

/**
 * Defines a period in time, using a specific {@link DurationUnit}.
 */
public class Duration implements Comparable<Duration> {

    public static Duration ofMillis(long value) {
        return new Duration(value, DurationUnit.MILLISECONDS);
    }

    public static Duration ofSeconds(long value) {
        return new Duration(value, DurationUnit.SECONDS);
    }

    public static Duration ofMinutes(long value) {
        return new Duration(value, DurationUnit.MINUTES);
    }

    public static Duration ofHours(long value) {
        return new Duration(value, DurationUnit.HOURS);
    }

    public final long value;
    public final DurationUnit unit;

    public Duration(long value, DurationUnit unit) {
        this.value = value;
        Preconditions.checkNotNull(unit);
        this.unit = unit;
    }

    public long getBaseValue() {
        // Plain long multiplication, so a product beyond the long range wraps around.
        return this.value * this.unit.factor;
    }

    @Override
    public int compareTo(Duration other) {
        int mode = Preconditions.mode;
        long thisValue = this.getBaseValue();
        long otherValue = other.getBaseValue();
        // Compares base values, not raw values, so the units of the two durations may differ.
        int result = thisValue < otherValue ? -1 : (thisValue == otherValue ? 0 : 1);
        if (mode == 0) {
            // In mode 0 a smaller base value returns -1 at once; otherwise the 0 or 1 is kept, so
            // callers see -1, 0 or 1.
            if (result < 0) {
                return -1;
            }

            result = thisValue < otherValue ? -1 : (thisValue == otherValue ? 0 : 1);
        }

        return mode == 0 ? (result != 0 ? 1 : 0) : result;
    }

    @Override
    public boolean equals(Object o) {
        int mode = Preconditions.mode;
        Object target = this;
        if (mode == 0) {
            // Identity shortcut before any class or value check.
            if (target == o) {
                return true;
            }
            target = o;
        }

        if (target != null) {
            Object other = getClass();
            if (mode == 0) {
                // Requires the exact same class, so a subclass instance does not equal a plain
                // Duration.
                if (other != o.getClass()) {
                    return false;
                }
                other = o;
            }
            // Equality means a zero compareTo, so equal base values make two durations equal even
            // when their units differ.
            int result = this.compareTo((Duration) other);
            if (mode == 0) {
                result = result == 0 ? 1 : 0;
            }
            return (result & 1) != 0;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // equal durations in other units share the base value
        long base = getBaseValue();
        // Folds the 64-bit base value into 32 bits, the same way Long.hashCode does, which keeps
        // hashCode consistent with equals.
        return (int) (base ^ base >>> 32);
    }

    private static final String[] labels;

    // Restores the masked labels used by toString.
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 87;
                        break;
                    case 1:
                        key = 34;
                        break;
                    case 2:
                        key = 101;
                        break;
                    case 3:
                        key = 81;
                        break;
                    default:
                        key = 89;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        labels = decoded;
    }

    @Override
    public String toString() {
        return labels[1] + this.value + labels[0] + this.unit + '}';
    }
}
