/*
 * Bridges the channel writer's TransferListener to this package's listener: each onProgress drops
 * the Transport and forwards the count unchanged. FtpClientImpl installs one on every download and
 * upload.
 */
package com.elrorio.inet.ftp.client;

import com.elrorio.inet.channel.writer.Transport;
import com.elrorio.util.Preconditions;

class TransferProgressAdapter implements com.elrorio.inet.channel.writer.TransferListener {

    private final TransferListener listener;

    TransferProgressAdapter(TransferListener listener) {
        Preconditions.checkNotNull(listener);
        this.listener = listener;
    }

    @Override
    public void onProgress(Transport transport, long progress) {
        listener.onTransferProgress(progress);
    }
    
}
