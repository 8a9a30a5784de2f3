/*
 * Request to start a download, carrying a path, an offset, a rate Duration, and flags for
 * congestion control and compression. Only rate goes through checkNotNull; path is stored as
 * given.
 */
package com.elrorio.inet.transfer.protocol.messages;

import com.elrorio.util.Duration;
import com.elrorio.util.Preconditions;

public class DownloadStartRequest extends AftpMessage {

    public final String path;
    public final long offset;
    public final Duration rate;
    public final boolean congestionControl;
    public final boolean compress;

    public DownloadStartRequest(String path, long offset, Duration rate, boolean congestionControl, boolean compress) {
        this.path = path;
        this.offset = offset;
        Preconditions.checkNotNull(rate);
        this.rate = rate;
        this.congestionControl = congestionControl;
        this.compress = compress;
    }

}
