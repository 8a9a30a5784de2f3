/*
 * Converts between the raw open-flags word of an SFTP v3 open request and a FileOpenFlags holding
 * one boolean each for read, write, append, create, truncate and exclusive. parse tests each Mask
 * against the raw word, and format sets each Mask, starting from zero.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.v3.messages.FileOpenFlags;

public class FileOpenFlagsFormat {

    public static FileOpenFlags parse(int raw) {
        return new FileOpenFlags(
                Mask.SSH_FXF_READ.presentIn(raw),
                Mask.SSH_FXF_WRITE.presentIn(raw),
                Mask.SSH_FXF_APPEND.presentIn(raw),
                Mask.SSH_FXF_CREAT.presentIn(raw),
                Mask.SSH_FXF_TRUNC.presentIn(raw),
                Mask.SSH_FXF_EXCL.presentIn(raw)
        );
    }

    public static int format(FileOpenFlags flags) {
        // Starting from zero means only the six flags shown can contribute bits to the result.
        int raw = 0;
        raw = Mask.SSH_FXF_READ.set(flags.read, raw);
        raw = Mask.SSH_FXF_WRITE.set(flags.write, raw);
        raw = Mask.SSH_FXF_APPEND.set(flags.append, raw);
        raw = Mask.SSH_FXF_CREAT.set(flags.create, raw);
        raw = Mask.SSH_FXF_TRUNC.set(flags.truncate, raw);
        raw = Mask.SSH_FXF_EXCL.set(flags.exclusively, raw);
        return raw;
    }

    private FileOpenFlagsFormat() {
    }
}
