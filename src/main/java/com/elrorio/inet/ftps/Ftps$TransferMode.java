package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file's bytes between the local stream and the data connection (code: 0 auto, 1 ASCII, 2 binary).
 */
abstract class Ftps$TransferMode {
    final Ftps owner;
    private final int code;

    /**
     * The code is fixed by each subclass: AutoMode uses 0, BinaryMode uses 2.
     */
    Ftps$TransferMode(Ftps owner, int code) {
        this.owner = owner;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** mode: 0 = upload, 1 = download. Returns the number of bytes written to out. */
    public abstract long transmit(InputStream in, OutputStream out, String name, int mode, long size, long offset) throws FtpException;
}
