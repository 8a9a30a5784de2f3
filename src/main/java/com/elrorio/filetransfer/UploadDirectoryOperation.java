/*
 * Runs the preparation operation, then walks the local directory in sorted order, creating the
 * remote directories it needs and uploading each matching file through the FileTransfer. Failed
 * uploads are retried after a pause, up to the attempt count. cancel() stops the walk before the
 * next entry, and cancel(File) skips one file; both may be called from another thread while
 * applyTo runs.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.Preconditions;
import com.elrorio.util.ProxyConfig;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uploads a local directory (and, if asked, its subdirectories) into a remote directory of the
 * same name, the files whose names match the mask, trying each file up to {@code attempts} times.
 */
public class UploadDirectoryOperation implements FileTransferOperation {
    private final FileTransferOperation preparation;
    private final File localDirectory;
    private final String filenameMask;
    private final boolean recursive;
    private final boolean preserveTimestamps;
    private final int attempts;
    private final ProxyConfig attemptPeriod;
    /**
     * A concurrent set, because cancel(File) may add to it while the walk reads it.
     */
    private final Set<File> cancelledFiles = ConcurrentHashMap.newKeySet();
    /**
     * Volatile so a cancel() from another thread is seen by the walking thread.
     */
    private volatile boolean cancelled;

    // bufferSize: no FileTransfer call takes a buffer size, so it is not used
    public UploadDirectoryOperation(FileTransferOperation preparation, File localDirectory, String filenameMask, boolean recursive, boolean preserveTimestamps, int attempts, ProxyConfig attemptPeriod, Integer bufferSize) {
        Preconditions.checkNotNull(preparation);
        this.preparation = preparation;
        Preconditions.checkNotNull(localDirectory);
        this.localDirectory = localDirectory;
        this.filenameMask = filenameMask;
        this.recursive = recursive;
        this.preserveTimestamps = preserveTimestamps;
        this.attempts = attempts;
        Preconditions.checkNotNull(attemptPeriod);
        this.attemptPeriod = attemptPeriod;
    }

    public void cancel() {
        cancelled = true;
    }

    public void cancel(File file) {
        // Stored as an absolute file, so a relative and an absolute path naming the same file
        // match the walk's own absolute file.
        cancelledFiles.add(file.getAbsoluteFile());
    }

    @Override
    public UploadDirectoryOperation applyTo(FileTransfer transfer) throws FileTransferException {
        preparation.applyTo(transfer);
        // The remote root is named after the local directory and is relative to the remote current
        // directory. For example, "/home/u/photos" uploads into "photos".
        walk(transfer, localDirectory, localDirectory.getName());
        return this;
    }

    private void walk(FileTransfer transfer, File directory, String remote) throws FileTransferException {
        if (!transfer.exists(remote))
            transfer.makeDirRecursive(remote);
        File[] files = directory.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null)
            throw new FileTransferException("not a directory: " + directory);
        // Sorting by path gives a fixed upload order from run to run.
        Arrays.sort(files);
        for (File file : files) {
            // Checked before each entry, so the upload in progress finishes; each enclosing walk
            // also returns at its next check.
            if (cancelled)
                return;
            String target = remote + '/' + file.getName();
            if (file.isDirectory()) {
                // Subdirectories ignore the filename mask; the mask is a regex that must match a
                // file's whole name.
                if (recursive)
                    walk(transfer, file, target);
            } else if ((filenameMask == null || file.getName().matches(filenameMask)) && !cancelledFiles.contains(file.getAbsoluteFile())) {
                upload(transfer, file, target);
                // The timestamp is set only after the upload has succeeded.
                if (preserveTimestamps)
                    transfer.setFileTimestamp(target, new Date(file.lastModified()));
            }
        }
    }

    private void upload(FileTransfer transfer, File file, String target) throws FileTransferException {
        // With attempts 3, tries 1 and 2 sleep after failing and the third failure is rethrown;
        // attempts of 1 or less give a single try.
        for (int attempt = 1; ; attempt++) {
            try {
                transfer.upload(file, target, false);
                return;
            } catch (FileTransferException e) {
                // A cancel stops further retries, and the last failure is passed on.
                if (attempt >= attempts || cancelled)
                    throw e;
                try {
                    Thread.sleep(attemptPeriod.toMillis());
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag before giving up, so callers can still see that
                    // the thread was interrupted.
                    Thread.currentThread().interrupt();
                    throw new FileTransferException(ie);
                }
            }
        }
    }
}
