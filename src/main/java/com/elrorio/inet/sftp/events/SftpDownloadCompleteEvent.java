/*
 * Marks the end of a download; accept dispatches the event to the listener's downloadComplete
 * method, so each event type reaches its own handler.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

public class SftpDownloadCompleteEvent extends SftpTransferCompleteEvent {
    public SftpDownloadCompleteEvent(Sftp source, String filename, String path, String localPath, long filesize, long time) {
        super(source, filename, path, localPath, filesize, time);
    }

    @Override
    public void accept(SftpListener sftpListener) {
        sftpListener.downloadComplete(this);
    }
}
