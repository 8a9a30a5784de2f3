/*
 * Polls every directory held by the owning FileSetPoller at the poller's interval and prints a
 * message for each plain file added, removed or modified since the previous pass. Three parallel
 * arrays of maps, one slot per directory index, carry state between passes: the current
 * name-to-File listing, the previous listing, and the previous modification times. The constructor
 * sizes the arrays, and run creates the maps, then loops until the poller's running flag is
 * cleared.
 */
package com.elrorio.file;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class DirectoryWatcher extends Thread {

    final FileSetPoller owner;

    private Map[] fileIndex;

    private Map[] lastSnapshot;

    private Map[] modTimes;

    private static final String[] MESSAGES = {decode(""), decode(""), decode(""), decode("")};

    DirectoryWatcher(FileSetPoller poller) {
        owner = poller;
        // The arrays are sized from the directory count here and indexed by the same positions in
        // run, so that count must stay fixed while the thread lives.
        fileIndex = new HashMap[FileSetPoller.getFiles(poller).length];
        lastSnapshot = new HashMap[FileSetPoller.getFiles(poller).length];
        modTimes = new HashMap[FileSetPoller.getFiles(poller).length];
    }

    /** Removes the XOR mask from an embedded message string. */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 84;
                    break;
                case 1:
                    mask = 92;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 56;
                    break;
                default:
                    mask = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // The flag is set before looping; clearing it elsewhere stops the thread only when the
        // loop next checks it, after the current sleep.
        FileSetPoller.setRunning(owner, true);
        for (int i = 0; i < FileSetPoller.getFiles(owner).length; i++) {
            fileIndex[i] = new HashMap();
            lastSnapshot[i] = new HashMap();
            modTimes[i] = new HashMap();
        }
        while (FileSetPoller.isRunning(owner)) {
            System.out.println(MESSAGES[1]);

            for (int i = 0; i < FileSetPoller.getFiles(owner).length; i++) {
                // listFiles returns null when the path is not a readable directory; the index then
                // stays empty, so every file seen on the last pass is reported as removed.
                File[] newContents = FileSetPoller.getFiles(owner)[i].listFiles();
                // rebuild the index of plain files currently in the directory
                fileIndex[i].clear();
                if (newContents != null) {
                    for (int x = 0; x < newContents.length; x++) {
                        if (newContents[x].isFile()) {
                            fileIndex[i].put(newContents[x].getName(), newContents[x]);
                        }
                    }
                }
                // files present now but not in the previous snapshot
                Set currentFileKeys = fileIndex[i].keySet();
                Iterator iter = currentFileKeys.iterator();
                String fileName;
                while (iter.hasNext()) {
                    fileName = (String) iter.next();
                    // On the first pass the snapshot is empty, so every file already present is
                    // reported as new.
                    if (!lastSnapshot[i].containsKey(fileName)) {
                        System.out.println(MESSAGES[2]);
                    }
                }
                // files from the previous snapshot that vanished or changed
                iter = lastSnapshot[i].keySet().iterator();
                while (iter.hasNext()) {
                    fileName = (String) iter.next();
                    if (!fileIndex[i].containsKey(fileName)) {
                        System.out.println(MESSAGES[0]);
                    } else {
                        File file = (File) fileIndex[i].get(fileName);
                        long modtime = file.lastModified();
                        // This lookup cannot miss, because modTimes and lastSnapshot are rebuilt
                        // from the same index at the end of every pass. Example: stored 1000, now
                        // 2000, so the modified message prints and 2000 becomes the new baseline.
                        long origModTime = ((Long) modTimes[i].get(fileName)).longValue();
                        if (origModTime != modtime) {
                            System.out.println(MESSAGES[3]);
                        }
                    }
                }
                // Baselines are replaced only after both comparisons, so this pass's listing is
                // what the next pass compares against.
                lastSnapshot[i].clear();
                lastSnapshot[i].putAll(fileIndex[i]);
                modTimes[i].clear();
                iter = fileIndex[i].keySet().iterator();
                while (iter.hasNext()) {
                    String fileName2 = (String) iter.next();
                    File file = (File) fileIndex[i].get(fileName2);
                    modTimes[i].put(fileName2, file.lastModified());
                }
            }
            try {
                Thread.sleep(FileSetPoller.getInterval(owner));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
