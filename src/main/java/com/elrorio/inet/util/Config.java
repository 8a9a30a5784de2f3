package com.elrorio.inet.util;

/**
 * A range of ports, start to end inclusive (0 for none). Also holds the opaque flag {@code mode} (always 0).
 */
public class Config {

    /**
     * This field is static, so all instances share one value.
     */
    public static int mode;

    public final int start;
    public final int end;

    public Config(int start, int end) {
        this.start = start;
        this.end = end;
    }

}
