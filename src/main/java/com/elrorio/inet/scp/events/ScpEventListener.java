/*
 * Callbacks for Scp client events; each event class calls one of these from its accept method.
 */
package com.elrorio.inet.scp.events;

public interface ScpEventListener {

    void connected(ScpConnectedEvent event);

    void disconnected(ScpDisconnectedEvent event);

    void transferProgress(ScpTransferProgressEvent event);

    void fileDownloaded(ScpFileDownloadedEvent event);

    void fileUploaded(ScpFileUploadedEvent event);
}
