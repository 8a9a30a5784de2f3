/*
 * Copies one stream to another in blocks of the owner's block transfer size. It checks the owner's
 * interrupt flag before every read and fires a progress event per block when listeners exist.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpProgressEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bytes unchanged, a block at a time, with a progress event per block.
 */
class Ftps$BinaryMode extends Ftps$TransferMode {

    Ftps$BinaryMode(Ftps owner, Ftps$1 marker) {
        super(owner, 2);
    }

    @Override
    public long transmit(InputStream in, OutputStream out, String name, int mode, long size, long offset) throws FtpException {
        try {
            byte[] block = new byte[Ftps.getBlockTransferSizeOf(owner)];
            long total = 0;
            int read;
            while (!Ftps.isInterruptRequestedOf(owner) && (read = in.read(block)) != -1) {
                out.write(block, 0, read);
                total += read;
                if (Ftps.hasListenersOf(owner)) {
                    // The reported position adds offset: a transfer resumed at 1000 bytes reports
                    // 1512 after a first 512-byte block. total and the return value count only the
                    // bytes copied in this call.
                    owner.fireEvent(new FtpProgressEvent(this, name, Ftps.getCurrentDirOf(owner), mode, total + offset, read, size));
                }
            }
            out.flush();
            return total;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }
}
