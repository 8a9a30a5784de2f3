package com.elrorio.filetransfer;

import java.util.EventListener;

/**
 * Receives transfer events, one method per event type, each called from that event's accept
 * method. Every method except error is abstract, so implementers must handle all the others. error
 * has an empty default body, so errors are ignored unless a listener overrides it.
 */
public interface FileTransferListener extends EventListener {

    void connected(FileTransferConnectedEvent event);

    void disconnected(FileTransferDisconnectedEvent event);

    void commandSent(FileTransferCommandEvent event);

    void responseReceived(FileTransferResponseEvent event);

    void upload(FileTransferUploadEvent event);

    void download(FileTransferDownloadEvent event);

    void progress(FileTransferProgressEvent event);

    void createDir(FileTransferCreateDirEvent event);

    void deleteDir(FileTransferDeleteDirEvent event);

    void deleteFile(FileTransferDeleteFileEvent event);

    void renameFile(FileTransferRenameFileEvent event);

    void changeDir(FileTransferChangeDirEvent event);

    void sslHandshakeCompleted(FileTransferSslHandshakeEvent event);

    default void error(FileTransferErrorEvent event) {
    }
}
