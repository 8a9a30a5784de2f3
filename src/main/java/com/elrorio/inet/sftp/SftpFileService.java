/*
 * Declares the operations Sftp forwards to a protocol-version service, and the shared mapping from
 * a failed status to an exception.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.protocol.v3.messages.StatusCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * What Sftp asks of SftpFileService3 and SftpFileService4, one per protocol version.
 */
interface SftpFileService {
    int version();

    String realPath(String path) throws IOException;

    SftpFile stat(String path) throws IOException;

    List<SftpFile> list(String directory) throws IOException;

    void mkdir(String path) throws IOException;

    void rmdir(String path) throws IOException;

    void remove(String path) throws IOException;

    void rename(String oldPath, String newPath) throws IOException;

    void setModificationTime(String path, long time) throws IOException;

    void read(String path, long offset, OutputStream output, FileService.TransferListener listener) throws IOException;

    void write(String path, long offset, InputStream input, FileService.TransferListener listener) throws IOException;

    void cancel();

    void close();

    /** The sending half of a pipelined operation. */
    interface Execution {
        /**
         * Lets a method reference that throws checked exceptions be passed where Runnable would
         * not allow them.
         */
        void execute() throws Exception;
    }

    /** The exception for a status that is not OK. */
    static SftpException requestException(int code, String message, String path) {
        // Both the version 3 no-such-file code and the version 4 no-such-path code become a
        // not-found exception that carries the path instead of the server's text.
        if (code == StatusCode.SSH_FX_NO_SUCH_FILE.code || code == com.elrorio.inet.sftp.protocol.v4.messages.StatusCode.SSH_FX_NO_SUCH_PATH.code) {
            return new SftpFileNotFoundException(path);
        }
        if (code == StatusCode.SSH_FX_PERMISSION_DENIED.code) {
            return new SftpPermissionDeniedException(path);
        }
        // Any other code keeps the server's code and text and drops the path.
        return new RequestException(code, message);
    }
}
