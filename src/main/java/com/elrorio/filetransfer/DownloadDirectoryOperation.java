/*
 * Runs a preparation operation, then mirrors a remote directory into a local one by moving through
 * it with setDir and setDirUp. The remote working directory is saved first and restored
 * afterwards, even on failure. The cancel flags live in a volatile field and a concurrent set, so
 * another thread can set them while the walk runs. Cancellation is checked before each entry and
 * after each failed attempt.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.Preconditions;
import com.elrorio.util.ProxyConfig;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a remote directory (and, if asked, its subdirectories) into a local directory of the
 * same name, trying each file up to {@code attempts} times.
 */
public class DownloadDirectoryOperation implements FileTransferOperation {
    private final FileTransferOperation preparation;
    private final String remoteDirectory;
    private final boolean recursive;
    private final boolean preserveTimestamps;
    private final int attempts;
    private final ProxyConfig attemptPeriod;
    private final String localDirectory;
    /**
     * Holds the file names skipped through cancel(String); a concurrent set lets another thread
     * add names while the walk reads them.
     */
    private final Set<String> cancelledFiles = ConcurrentHashMap.newKeySet();
    private volatile boolean cancelled;

    // bufferSize: no FileTransfer call takes a buffer size, so it is not used
    public DownloadDirectoryOperation(FileTransferOperation preparation, String remoteDirectory, boolean recursive, boolean preserveTimestamps, int attempts, ProxyConfig attemptPeriod, String localDirectory, Integer bufferSize) {
        Preconditions.checkNotNull(preparation);
        this.preparation = preparation;
        Preconditions.checkNotNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
        this.recursive = recursive;
        this.preserveTimestamps = preserveTimestamps;
        this.attempts = attempts;
        Preconditions.checkNotNull(attemptPeriod);
        this.attemptPeriod = attemptPeriod;
        Preconditions.checkNotNull(localDirectory);
        this.localDirectory = localDirectory;
    }

    public void cancel() {
        cancelled = true;
    }

    public void cancel(String filename) {
        cancelledFiles.add(filename);
    }

    @Override
    public DownloadDirectoryOperation applyTo(FileTransfer transfer) throws FileTransferException {
        preparation.applyTo(transfer);
        // A trailing slash is dropped so that the last segment names the local directory:
        // "/data/in/" becomes "/data/in" and then "in". A bare "/" is kept and gives an empty
        // name.
        String trimmed = remoteDirectory.endsWith("/") && remoteDirectory.length() > 1 ? remoteDirectory.substring(0, remoteDirectory.length() - 1) : remoteDirectory;
        String name = trimmed.substring(trimmed.lastIndexOf('/') + 1);
        // With an empty localDirectory the copy goes directly under the name; otherwise it goes
        // under localDirectory, so "out" and "in" give out/in.
        String target = localDirectory.isEmpty() ? name : new File(localDirectory, name).getPath();
        // The starting remote directory is saved so the finally block can return to it.
        String start = transfer.getDir();
        try {
            transfer.setDir(remoteDirectory);
            walk(transfer, target);
        } finally {
            transfer.setDir(start);
        }
        return this;
    }

    private void walk(FileTransfer transfer, String target) throws FileTransferException {
        File directory = new File(target);
        // A relative target is placed under the transfer's local directory, not the JVM working
        // directory. The mkdirs result is ignored, so a directory that already exists is fine.
        if (!directory.isAbsolute())
            directory = new File(transfer.getLocalDir(), target);
        directory.mkdirs();
        for (FileTransferRemoteFile file : RecursiveFileListOperation.entries(transfer)) {
            // A cancel stops the walk at the next entry. Files already downloaded stay on disk,
            // and the enclosing finally blocks still restore the remote directory.
            if (cancelled)
                return;
            if (file.directory) {
                if (!recursive)
                    continue;
                // Descends one level by name and always climbs back in the finally block, so the
                // remote position matches the local target again even when a nested download
                // throws.
                transfer.setDir(file.name);
                try {
                    walk(transfer, new File(target, file.name).getPath());
                } finally {
                    transfer.setDirUp();
                }
            } else if (!cancelledFiles.contains(file.name)) {
                // Cancelled names are compared without their path, so a cancelled name is skipped
                // in every subdirectory.
                File local = new File(directory, file.name);
                download(transfer, local, file.name);
                // The time comes from the listing entry and is set after the download; an entry
                // without a modified date keeps the time of writing.
                if (preserveTimestamps && file.modified != null)
                    local.setLastModified(file.modified.getTime());
            }
        }
    }

    private void download(FileTransfer transfer, File local, String remote) throws FileTransferException {
        // Tries up to attempts times, pausing for attemptPeriod between tries. With attempts 3,
        // tries 1, 2 and 3 run and the third failure is rethrown; attempts of 0 or 1 give a single
        // try.
        for (int attempt = 1; ; attempt++) {
            try {
                transfer.download(local.getAbsolutePath(), remote);
                return;
            } catch (FileTransferException e) {
                // Only FileTransferException is retried. A cancel during the retries ends them at
                // once with the last error.
                if (attempt >= attempts || cancelled)
                    throw e;
                pause();
            }
        }
    }

    private void pause() throws FileTransferException {
        try {
            // If the thread is interrupted while waiting, its interrupt flag is restored and the
            // download ends with a FileTransferException.
            Thread.sleep(attemptPeriod.toMillis());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new FileTransferException(e);
        }
    }
}
