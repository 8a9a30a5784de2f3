/*
 * Progress listener that ignores every report; it backs TransferListener.NO_OP.
 */
package com.elrorio.inet.ftp.client;

final class NoOpTransferListener implements TransferListener {

    @Override
    public void onTransferProgress(long bytes) {
    }

}
