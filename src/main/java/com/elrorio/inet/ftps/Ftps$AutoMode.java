package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text or binary per file: Ftps sets the representation type from the file's MIME type before each
 * transfer, and this mode copies as that type says.
 */
class Ftps$AutoMode extends Ftps$TransferMode {

    Ftps$AutoMode(Ftps owner, Ftps$1 marker) {
        // Code 0 stands for auto.
        super(owner, 0);
    }

    @Override
    public long transmit(InputStream in, OutputStream out, String name, int mode, long size, long offset) throws FtpException {
        // Decided again for every transfer from the owner's current representation; anything other
        // than ASCII is copied unchanged.
        Ftps$TransferMode type = Ftps.getRepresentationOf(owner) == Ftps.ASCII
                ? new Ftps$TextMode(owner) : new Ftps$BinaryMode(owner, null);
        return type.transmit(in, out, name, mode, size, offset);
    }
}
