/*
 * Gives one callback per kind of FTP event, and the event classes' accept methods dispatch to
 * these thirteen methods. Error events have no callback here; they go to FtpErrorListener instead.
 */
package com.elrorio.inet.ftp;

public interface FtpListener {

    void connected(FtpConnectedEvent event);

    void disconnected(FtpDisconnectedEvent event);

    void connectionLost(FtpConnectionLostEvent event);

    void commandSent(FtpCommandEvent event);

    void changeDir(FtpChangeDirEvent event);

    void createDir(FtpCreateDirEvent event);

    void deleteDir(FtpDeleteDirEvent event);

    void deleteFile(FtpDeleteFileEvent event);

    void renameFile(FtpRenameFileEvent event);

    void listing(FtpListingEvent event);

    void upload(FtpUploadEvent event);

    void download(FtpDownloadEvent event);

    void progress(FtpProgressEvent event);
}
