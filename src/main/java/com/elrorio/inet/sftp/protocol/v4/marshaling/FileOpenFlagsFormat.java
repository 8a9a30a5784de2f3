/*
 * Converts between the open-flags word and FileOpenFlags booleans, with each Mask constant
 * covering one bit. parse and format use the same seven constants.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.v4.messages.FileOpenFlags;

public class FileOpenFlagsFormat {

    private FileOpenFlagsFormat() {
    }

    /**
     * Bits not covered by the seven masks are dropped, so format(parse(x)) keeps only those bits.
     */
    public static FileOpenFlags parse(int flags) {
        return new FileOpenFlags(Mask.SSH_FXF_READ.presentIn(flags), Mask.SSH_FXF_WRITE.presentIn(flags), Mask.SSH_FXF_APPEND.presentIn(flags),
                Mask.SSH_FXF_CREAT.presentIn(flags), Mask.SSH_FXF_TRUNC.presentIn(flags), Mask.SSH_FXF_EXCL.presentIn(flags),
                Mask.SSH_FXF_TEXT.presentIn(flags));
    }

    public static int format(FileOpenFlags flags) {
        // Starts from 0, so only the bits for true fields end up set.
        int mask = 0;
        mask = Mask.SSH_FXF_READ.set(flags.read, mask);
        mask = Mask.SSH_FXF_WRITE.set(flags.write, mask);
        mask = Mask.SSH_FXF_APPEND.set(flags.append, mask);
        mask = Mask.SSH_FXF_CREAT.set(flags.create, mask);
        mask = Mask.SSH_FXF_TRUNC.set(flags.truncate, mask);
        mask = Mask.SSH_FXF_EXCL.set(flags.exclusively, mask);
        mask = Mask.SSH_FXF_TEXT.set(flags.text, mask);
        return mask;
    }

}
