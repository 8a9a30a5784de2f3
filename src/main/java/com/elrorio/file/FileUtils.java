/*
 * Copies, appends, moves and deletes files and directory trees, and tells registered listeners
 * about each file copied and each path deleted. Copy requests go through copy, which chooses a
 * plain file copy, a copy into a directory or a recursive tree copy from what the source and
 * target are. Moves copy everything first and only then delete the sources. Deletion runs through
 * deleteRecursively, which honours an optional age filter set with setAgeFilterEnabled and
 * setMaxAgeDays. Exception messages are built from a table of texts decoded once when the class
 * loads.
 */
package com.elrorio.file;

import com.elrorio.util.IoUtils;
import com.elrorio.util.filter.GlobFilterFactory;
import com.elrorio.util.filter.NameFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

public class FileUtils {

    /**
     * A copy-on-write set lets listeners be added or removed while an event is being delivered
     * without disturbing the loops in the fire methods. Adding the same listener twice keeps only
     * one entry.
     */
    private Set<FileListener> listeners = new CopyOnWriteArraySet<FileListener>();

    /**
     * Volatile so that a setting made on one thread is seen by a deletion running on another.
     */
    private volatile boolean ageFilterEnabled = false;

    /**
     * Age limit in days that isOlderThan uses when the filter is on. With zero, any file whose
     * modification time is not in the future counts as old enough.
     */
    private volatile int maxAgeDays = 0;

    /**
     * Message texts, looked up by index and concatenated into exception messages and glob
     * patterns.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // XORs each character with a key that repeats every five characters
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded texts share a single String instance.
        return new String(chars).intern();
    }

    public void addListener(FileListener listener) {
        listeners.add(listener);
    }

    /**
     * Appends the contents of one file to the end of another, creating the target if it is absent.
     * A null source does nothing, and a source or target that is a directory raises an exception.
     */
    public void appendFile(File what, File where) throws IOException {
        if (what == null) {
            return;
        }
        if (what.isFile() && !where.isDirectory()) {
            // The true flag opens the stream in append mode, so the bytes already in the target
            // stay in front of the copied ones.
            FileOutputStream fos = new FileOutputStream(where, true);
            IoUtils.copyToStreamAndClose(what, fos);
            return;
        }
        if (what.isDirectory()) throw new IOException(STRINGS[0] + what.getAbsolutePath());
        if (where.isDirectory()) throw new IOException(STRINGS[1] + where.getAbsolutePath());
    }

    public void appendBytes(byte[] data, File into) throws IOException {
        OutputStream out = new FileOutputStream(into, true);
        IoUtils.writeBytes(data, out);
    }

    /**
     * Writes len bytes starting at off. The finally block closes the stream even when write
     * throws, for example when off plus len runs past the end of the array.
     */
    public void appendBytes(byte[] data, int off, int len, File into) throws IOException {
        OutputStream out = new FileOutputStream(into, true);
        try {
            out.write(data, off, len);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Files are appended in array order. The first failure stops the loop, and files appended
     * before it stay appended.
     */
    public void appendFiles(File[] what, File where) throws IOException {
        for (File file : what) {
            appendFile(file, where);
        }
    }

    public void appendFiles(Enumeration what, File where) throws IOException {
        while (what.hasMoreElements()) {
            // Every element must be a File, or the cast throws partway through with earlier files
            // already appended.
            File file = (File) what.nextElement();
            appendFile(file, where);
        }
    }

    /**
     * Deletes everything inside dir but keeps dir itself. A null, missing or non-directory
     * argument does nothing, and with the age filter on, young files and non-empty subdirectories
     * remain.
     */
    public void clearDirectory(File dir) throws IOException {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }

        dir.getAbsolutePath();
        String[] children = dir.list();
        // list returns null when the directory cannot be read; that case is treated as having
        // nothing to delete.
        if (children == null) return;
        for (String aChildren : children) {
            File child = new File(dir, aChildren);
            deleteRecursively(child);
        }
    }

    /**
     * Examples: a file onto an existing directory d becomes d/name; a file onto a file path
     * overwrites it; directory A onto directory B becomes B/A with its contents; a directory onto
     * a non-directory throws.
     */
    public void copy(File source, File target) throws IOException {
        if (source == null || !source.exists()) {
            // A null source has no path, so a fixed text takes its place in the message.
            String canonicalFrom = source != null ? source.getAbsolutePath() : STRINGS[11];
            throw new IOException(STRINGS[13] + canonicalFrom + STRINGS[12]);
        }
        if (source.isFile() && !target.isDirectory()) {
            copyFile(source, target);
            return;
        }
        if (source.isFile() && target.isDirectory()) {
            copyIntoDirectory(source, target);
            return;
        }
        if (source.isDirectory() && target.isDirectory()) {
            copyDirectory(source, target);
        } else {
            throw new IOException(STRINGS[7] + source.getAbsolutePath() + STRINGS[9] + target.getAbsolutePath());
        }
    }

    public void copyFiles(File[] files, File target) throws IOException {
        if (files == null) return;
        for (File file : files) {
            copy(file, target);
        }
    }

    public void copyFiles(Enumeration files, File target) throws IOException {
        while (files.hasMoreElements()) {
            copy((File) files.nextElement(), target);
        }
    }

    /**
     * Recreates sourceDir's tree under otherDir, either as a child named like sourceDir (copyRoot
     * true) or by merging its contents straight into otherDir. Subdirectories recurse with
     * copyRoot true so that their names are kept, and a missing or non-directory source does
     * nothing.
     */
    public void copyTree(File sourceDir, File otherDir, boolean copyRoot) throws IOException {

        if (sourceDir == null || !sourceDir.exists() || !sourceDir.isDirectory()) {
            return;
        }

        File destDir;
        if (copyRoot) {
            destDir = new File(otherDir, sourceDir.getName());
        } else {
            destDir = otherDir;
        }

        // the modification time is only taken over by a newly created directory
        if (!isExistingDirectory(destDir)) {
            // mkdirs also creates missing parents, and it returns false when creation fails.
            boolean success = destDir.mkdirs();
            if (!success) {
                throw new IOException(STRINGS[8]);
            }

            copyLastModified(sourceDir, destDir);
        }

        File[] children = sourceDir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isFile() && destDir.isDirectory()) {
                copyIntoDirectory(child, destDir);
            } else if (child.isDirectory() && destDir.isDirectory()) {
                copyTree(child, destDir, true);
            } else {
                // Reached when a child is neither a plain file nor a directory, or when destDir is
                // not a directory.
                throw new IOException(STRINGS[7] + sourceDir.getAbsolutePath() +
                        STRINGS[9] + otherDir.getAbsolutePath());
            }
        }
    }

    /**
     * Stops at the first failure, so later entries are left in place.
     */
    public void deleteFiles(File[] files) throws IOException {
        for (File file : files) {
            deleteRecursively(file);
        }
    }

    /**
     * Deletes only plain files directly inside dir whose names match the glob; subdirectories are
     * neither entered nor removed. Failures are recorded instead of thrown, so every match is
     * tried before one exception naming the directory is raised.
     */
    public void deleteMatching(File dir, String filter) throws Exception {
        boolean success = false;
        File[] list;
        if (dir == null) {
            dir = new File("");
        }
        // The pattern goes through encodeEmptyTokens and then encodeSpaces before the glob filter
        // is built from it.
        filter = encodePattern(filter);

        list = dir.listFiles();

        NameFilter nameFilter = new GlobFilterFactory().createFilter(filter);
        // A null listing, such as for an unreadable directory, ends the call without an error.
        if (list == null) return;
        for (File file : list) {
            if (file.isFile() && nameFilter.accepts(file.getName())) {
                try {
                    deleteRecursively(file);
                } catch (IOException e) {
                    // Set when at least one matching file could not be deleted.
                    success = true;
                }
            }
        }
        if (success) {
            throw new IOException(STRINGS[2] + dir.getAbsolutePath());
        }
    }

    /**
     * Deletes depth first, children before their parent. The absolute path is taken up front so
     * that both the delete event and the error message can name it. An exception from any child
     * propagates and stops the rest of the walk.
     */
    public void deleteRecursively(File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        String path = file.getAbsolutePath();

        boolean success;
        if (file.isFile()) {
            // with the age filter on, files that are not old enough are kept
            if (ageFilterEnabled && !isOlderThan(file, maxAgeDays)) {
                return;
            }
            // A false result raises an exception instead of going unnoticed, and no event is fired
            // for that file.
            success = file.delete();
            if (success) {
                fireDeleted(path);
            } else {
                throw new IOException(STRINGS[10] + path);
            }
            return;
        }

        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }

        // with the age filter on, directories that still hold files are kept
        if (ageFilterEnabled && file.listFiles().length != 0) {
            return;
        }
        // With the filter off, this fails and throws if an entry inside could not be removed.
        success = file.delete();

        if (success) {
            fireDeleted(path);
        } else {
            throw new IOException(STRINGS[10] + path);
        }
    }

    public void move(File what, File where) throws IOException {
        move(new File[]{what}, where);
    }

    /**
     * All copies happen before any deletion, so a failed copy leaves every source in place. A
     * failed delete can leave some sources behind next to their copies.
     */
    public void move(File[] files, File target) throws IOException {
        if (files == null) {
            throw new IOException(STRINGS[6]);
        }
        copyFiles(files, target);
        deleteFiles(files);
    }

    public void move(Enumeration files, File target) throws IOException {
        // The elements are collected first because an Enumeration can be walked only once, while
        // move needs one pass to copy and another to delete.
        Vector tmp = new Vector();
        while (files.hasMoreElements()) {
            tmp.add(files.nextElement());
        }
        File[] array = new File[tmp.size()];
        for (int i = 0; i < tmp.size(); i++) {
            array[i] = (File) tmp.get(i);
        }
        move(array, target);
    }

    public byte[] readBytes(File df) throws IOException {
        return IoUtils.readBytes(df);
    }

    public void removeListener(FileListener listener) {
        listeners.remove(listener);
    }

    public void setMaxAgeDays(int maxAgeDays) {
        this.maxAgeDays = maxAgeDays;
    }

    public void setAgeFilterEnabled(boolean ageFilterEnabled) {
        this.ageFilterEnabled = ageFilterEnabled;
    }

    /**
     * One event is shared by all listeners. An exception from a listener stops delivery to the
     * rest and reaches the caller of the copy.
     */
    protected void fireCopied(File from, File to) {
        FileCopyEvent event = new FileCopyEvent(this, from.getAbsolutePath(), to.getAbsolutePath());
        for (FileListener listener : listeners) {
            listener.fileCopied(event);
        }
    }

    protected void fireDeleted(String fileName) {
        FileDeleteEvent event = new FileDeleteEvent(this, fileName);
        for (FileListener listener : listeners) {
            listener.fileDeleted(event);
        }
    }

    protected void fireRenamed(String oldName, String newName) {
        FileEvent event = new FileEvent(this, oldName, newName);
        for (FileListener listener : listeners) {
            listener.fileRenamed(event);
        }
    }

    /**
     * With an empty delimiter set, the tokenizer returns a non-empty input as a single token,
     * which is appended unchanged. An empty input yields no tokens and is returned as given.
     */
    private static String encodeSpaces(String pattern) {
        StringTokenizer st = new StringTokenizer(pattern, "", true);
        if (st.hasMoreElements()) {
            StringBuilder newPattern = new StringBuilder();
            while (st.hasMoreTokens()) {
                String t = st.nextToken();
                if (t.equals("")) {
                    newPattern.append(STRINGS[5]);
                } else {
                    newPattern.append(t);
                }
            }
            return newPattern.toString();
        }
        return pattern;
    }

    private static String encodeEmptyTokens(String pattern) {
        StringTokenizer st = new StringTokenizer(pattern, "", true);
        if (st.hasMoreElements()) {
            StringBuilder newPattern = new StringBuilder();
            while (st.hasMoreTokens()) {
                String t = st.nextToken();
                if (t.equals("")) {
                    newPattern.append(STRINGS[14]);
                } else {
                    newPattern.append(t);
                }
            }
            return newPattern.toString();
        }
        return pattern;
    }

    /**
     * Empty tokens are handled before spaces; the second step works on the output of the first.
     */
    private static String encodePattern(String pattern) {
        return encodeSpaces(encodeEmptyTokens(pattern));
    }

    private void copyDirectory(File sourceDir, File destDir) throws IOException {
        copyTree(sourceDir, destDir, true);
    }

    /**
     * Throws when the file system refuses to set the time.
     */
    private void copyLastModified(File sourceFile, File destFile) throws IOException {
        if (!destFile.setLastModified(sourceFile.lastModified())) {
            throw new IOException(STRINGS[4]);
        }
    }

    private void copyIntoDirectory(File sourceFile, File destDir) throws IOException {
        File destFile = new File(destDir, sourceFile.getName());
        copyFile(sourceFile, destFile);
    }

    /**
     * Refuses a target that exists but is read-only. The time is copied after the content, because
     * writing the file would set a fresh modification time.
     */
    private void copyFile(File srcFile, File destFile) throws IOException {
        if (destFile.exists() && !destFile.canWrite()) {
            throw new IOException(STRINGS[3] + destFile.getAbsolutePath());
        }
        IoUtils.copyFile(srcFile, destFile);

        copyLastModified(srcFile, destFile);

        fireCopied(srcFile, destFile);
    }

    private boolean isExistingDirectory(File dir) {
        return dir.exists() && dir.isDirectory();
    }

    /**
     * Example: with days = 7 and the current time on day 10, the cutoff is the same time of day on
     * day 3. A file modified on day 2 counts as older and returns true, a file from day 4 returns
     * false, and one modified exactly at the cutoff returns true.
     */
    private boolean isOlderThan(File file, int days) {
        long lastModified = file.lastModified();
        Calendar lastModifiedC = Calendar.getInstance();
        lastModifiedC.setTime(new Date(lastModified));

        Calendar cDays = Calendar.getInstance();
        cDays.add(Calendar.DAY_OF_YEAR, -days);


        return !cDays.before(lastModifiedC);

    }

}
