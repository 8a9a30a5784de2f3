package com.elrorio.util;

/**
 * Represents the level of {@link Logger}
 */
public final class Logger$Level implements Comparable {

    private static final String[] strings = {"", "", "", ""};

    /**
     * the most detailed level
     */
    public final static Logger$Level FINE = new Logger$Level(strings[1], 1);

    /**
     * the next details on top of {@link Logger$Level#FINE} level
     */
    public final static Logger$Level INFO = new Logger$Level(strings[0], 2);

    /**
     * less detailed level, however the most important
     */
    public final static Logger$Level ERROR = new Logger$Level(strings[2], 3);

    /**
     * no logging will be performed with this level
     */
    public final static Logger$Level OFF = new Logger$Level(strings[3], 4);

    private String name;

    private int value;

    protected Logger$Level(String name, int value) {
        Preconditions.checkNotNull(name);

        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int intValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(Object object) {
        return value > ((Logger$Level) object).value ? 1 : value < ((Logger$Level) object).value ? -1 : 0;
    }
}
