/*
 * Callbacks that receive SFTP events, one method for each kind: listing, progress, upload complete
 * and download complete.
 */
package com.elrorio.inet.sftp.events;

public interface SftpListener {
    void dirListing(SftpListingEvent event);

    void progress(SftpProgressEvent event);

    void uploadComplete(SftpUploadCompleteEvent event);

    void downloadComplete(SftpDownloadCompleteEvent event);
}
