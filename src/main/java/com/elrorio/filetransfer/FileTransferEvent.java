/*
 * Base of every transfer event: the source is the transfer, and accept lets each subclass call its
 * own listener method.
 */
package com.elrorio.filetransfer;

import java.util.EventObject;

public abstract class FileTransferEvent extends EventObject {

    protected FileTransferEvent(FileTransfer source) {
        super(source);
    }

    public abstract void accept(FileTransferListener listener);
}
