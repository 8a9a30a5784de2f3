/*
 * Walks a remote tree through any FileTransfer, going down into each subdirectory with setDir and
 * climbing back with setDirUp, and gathers the matching files into a list that files() exposes.
 * applyTo clears earlier results first and returns the transfer to its starting directory even
 * when the walk fails.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.Preconditions;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Lists the files under a remote directory and all its subdirectories; each found file's
 * {@code path} is its directory relative to the start.
 */
public class RecursiveFileListOperation implements FileTransferOperation {
    private final String filenameFilter;
    private final String path;
    private final List<FileTransferRemoteFile> files = new ArrayList<FileTransferRemoteFile>();

    public RecursiveFileListOperation(String filenameFilter, String path) {
        // Only path must be non-null; an empty path starts the walk in the current directory, and
        // a null filter keeps every file.
        Preconditions.checkNotNull(path);
        this.filenameFilter = filenameFilter;
        this.path = path;
    }

    /**
     * Returns this instance's own list, which the next applyTo clears and refills.
     */
    public List<FileTransferRemoteFile> files() {
        return files;
    }

    @Override
    public RecursiveFileListOperation applyTo(FileTransfer transfer) throws FileTransferException {
        files.clear();
        String start = transfer.getDir();
        try {
            if (!path.isEmpty())
                transfer.setDir(path);
            walk(transfer, "");
        } finally {
            transfer.setDir(start);
        }
        return this;
    }

    private void walk(FileTransfer transfer, String relative) throws FileTransferException {
        List<FileTransferRemoteFile> directories = new ArrayList<FileTransferRemoteFile>();
        // The level's listing is read in full by entries before any setDir, so descending cannot
        // disturb it; subdirectories are queued and visited afterwards.
        for (FileTransferRemoteFile file : entries(transfer)) {
            if (file.directory)
                directories.add(file);
            else if (filenameFilter == null || file.name.matches(filenameFilter))
                files.add(new FileTransferRemoteFile(file.name, relative, false, file.link, file.size, file.modified, file.owner, file.group));
        }
        for (FileTransferRemoteFile directory : directories) {
            transfer.setDir(directory.name);
            try {
                walk(transfer, relative + directory.name + '/');
            } finally {
                // In a finally so that a failure deeper down still climbs back one level;
                // applyTo's own finally then restores the starting directory.
                transfer.setDirUp();
            }
        }
    }

    static List<FileTransferRemoteFile> entries(FileTransfer transfer) throws FileTransferException {
        List<FileTransferRemoteFile> entries = new ArrayList<FileTransferRemoteFile>();
        Enumeration listing = transfer.getDirListing(AbstractFileTransfer.ALL_FILES);
        while (listing.hasMoreElements()) {
            Object entry = listing.nextElement();
            // Entries that are not FileTransferRemoteFile objects are dropped, as are the names .
            // and .., which would otherwise send the walk back into the same or the parent
            // directory.
            if (entry instanceof FileTransferRemoteFile && !((FileTransferRemoteFile) entry).name.matches("\\.\\.?"))
                entries.add((FileTransferRemoteFile) entry);
        }
        return entries;
    }
}
