/*
 * Maps SFTP file type codes to the local UnixFileType.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.util.unixls.UnixFileType;

public enum FileType {
    SSH_FILEXFER_TYPE_DIRECTORY(2),
    SSH_FILEXFER_TYPE_SYMLINK(3),
    SSH_FILEXFER_TYPE_UNKNOWN(5);

    public final int code;

    FileType(int code) {
        this.code = code;
    }

    /**
     * Code 2 gives DIRECTORY and code 3 gives the symlink type. Every other code, including 5 and
     * any undefined value, falls through to REGULAR.
     */
    public static UnixFileType unixFileTypeFor(int code) {
        if (code == SSH_FILEXFER_TYPE_DIRECTORY.code) {
            return UnixFileType.DIRECTORY;
        }
        // the POSIX type bits of a symbolic link
        return code == SSH_FILEXFER_TYPE_SYMLINK.code ? UnixFileType.parse(0120000) : UnixFileType.REGULAR;
    }
}
