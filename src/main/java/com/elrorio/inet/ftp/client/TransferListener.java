/*
 * Receives transfer progress counts; NO_OP is a shared instance that ignores them.
 */
package com.elrorio.inet.ftp.client;

public interface TransferListener {

    public TransferListener NO_OP = new NoOpTransferListener();

    public void onTransferProgress(long bytes);

}
