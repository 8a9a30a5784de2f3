package com.elrorio.inet.ftp.client;

import com.elrorio.inet.ftp.client.protocol.transfer.io.Transport;
import com.elrorio.inet.ftp.client.protocol.transfer.io.TransportListener;
import com.elrorio.util.Preconditions;

class TransferProgressForwarder implements TransportListener {

    private final TransferListener listener;

    TransferProgressForwarder(TransferListener listener) {
        Preconditions.checkNotNull(listener);
        this.listener = listener;
    }

    @Override
    public void onProgress(Transport transport, long progress) {
        listener.onTransferProgress(progress);
    }

}
