/*
 * Event telling listeners that an Scp client finished uploading a file, with its name, byte count
 * and time taken.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

public class ScpFileUploadedEvent extends ScpEvent {

    public final String fileName;
    /**
     * Both values are stored as given, with no check; a rate such as bytes / elapsedMillis divides
     * by zero when elapsedMillis is 0.
     */
    public final long bytes;
    public final long elapsedMillis;

    public ScpFileUploadedEvent(Scp source, String fileName, long bytes, long elapsedMillis) {
        super(source);
        this.fileName = fileName;
        this.bytes = bytes;
        this.elapsedMillis = elapsedMillis;
    }

    @Override
    public void accept(ScpEventListener listener) {
        listener.fileUploaded(this);
    }

    @Override
    public String toString() {
        return "ScpFileUploadedEvent{fileName='" + fileName + "', bytes=" + bytes + ", elapsedMillis=" + elapsedMillis + '}';
    }
}
