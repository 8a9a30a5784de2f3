/*
 * Declares open, close and cancel calls for a session and the file transfers run over it. Each
 * transfer reports to a TransferListener and fails with OperationException or its subclass
 * FileService$ServerException.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.unixls.PosixFilePermissions;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file service over one SSH session, as Scp drives it; the SFTP services share its listener and exceptions.
 */
public interface FileService {
    void open(Long timeout) throws Exception;

    void close();

    boolean isOpen();

    void cancelTransferOperation();

    Long readFile(String remoteFile, OutputStream output, boolean preserveAttributes, TransferListener listener) throws OperationException;

    void readFiles(String remotePattern, File localDir, boolean preserveAttributes, TransferListener listener) throws OperationException;

    void readDirectory(String remoteDir, File localDir, boolean preserveAttributes, TransferListener listener) throws OperationException;

    void writeFile(InputStream input, String remoteDir, String fileName, long length, PosixFilePermissions permissions, Long lastModified,
                   TransferListener listener) throws OperationException;

    void writeDirectory(File localDir, String remoteDir, String remoteName, PosixFilePermissions permissions, boolean preserveAttributes,
                        TransferListener listener) throws OperationException;

    /**
     * Sftp's Progress reads currentProgress as the count of bytes moved so far in the call, and it
     * leaves the other two callbacks empty.
     */
    interface TransferListener {
        void onTransferStarted(String fileName, long fileSize);

        void onTransferProgress(long currentProgress);

        void onTransferCompleted(long totalBytes);
    }

    /**
     * A checked exception, so callers must declare or handle it; it carries either a message or a
     * cause.
     */
    class OperationException extends Exception {
        public OperationException(String message) {
            super(message);
        }

        public OperationException(Throwable cause) {
            super(cause);
        }
    }
}
