/*
 * Event reporting how far an Scp transfer of one file has got, as bytes so far against the file's
 * size, plus a direction code.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

public class ScpTransferProgressEvent extends ScpEvent {

    public final String fileName;
    /**
     * Progress follows from these two: 512 of 2048 bytes gives currentBytes * 100 / fileSize = 25
     * percent, and a fileSize of 0 needs a guard.
     */
    public final long currentBytes;
    public final long fileSize;
    /**
     * The direction code is stored as a plain int and passed through unchanged.
     */
    public final int direction;

    public ScpTransferProgressEvent(Scp source, String fileName, long currentBytes, long fileSize, int direction) {
        super(source);
        this.fileName = fileName;
        this.currentBytes = currentBytes;
        this.fileSize = fileSize;
        this.direction = direction;
    }

    @Override
    public void accept(ScpEventListener listener) {
        listener.transferProgress(this);
    }

    @Override
    public String toString() {
        return "ScpTransferProgressEvent{fileName='" + fileName + "', currentBytes=" + currentBytes + ", fileSize=" + fileSize
                + ", direction=" + direction + '}';
    }
}
