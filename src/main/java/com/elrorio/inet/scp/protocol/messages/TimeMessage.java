package com.elrorio.inet.scp.protocol.messages;

/**
 * The T control line: modification and access times (seconds) of the next file or directory.
 */
public class TimeMessage extends Message {

    public final long modificationTime;
    public final long accessTime;

    /**
     * Whole seconds only; the T line's microsecond fields are not carried.
     */
    public TimeMessage(long modificationTime, long accessTime) {
        this.modificationTime = modificationTime;
        this.accessTime = accessTime;
    }

    @Override
    public String toString() {
        return "TimeMessage{modificationTime=" + modificationTime + ", accessTime=" + accessTime + '}';
    }
}
