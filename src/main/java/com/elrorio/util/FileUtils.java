/*
 * Static helpers for the local file system: creating, copying, moving and deleting files and
 * directory trees, listing and measuring directory contents, comparing two files byte by byte,
 * reading the tail of a file, and building a relative path between two locations. The recursive
 * helpers walk trees through File.listFiles, which returns null for a non-directory or an
 * unreadable one; each method treats that null as a leaf, as nothing to do, or as an error.
 * Exception messages, a regular expression, a system property key and a directory path are read by
 * index from a string table that decrypt builds once when the class loads. No other state is kept,
 * and the class cannot be instantiated.
 */
package com.elrorio.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class FileUtils {

    /**
     * Built during class initialisation. It is declared before the filter fields, so it is filled
     * before any other static field is set. The methods below read slots 0 to 8 only by fixed
     * index.
     */
    private static final String[] strings = decrypt();

    public static final FileFilter FILE_FILTER = new FileAcceptFilter();
    public static final FilenameFilter NAMED_FILTER = new NameMatchFilter();
    /**
     * The filter that listRemovableRoots passes to listFiles when it scans the roots directory.
     */
    public static final FileFilter ROOT_FILTER = new RootFilter();
    public static final FilenameFilter NAME_FILTER = new NameFilter();
    public static final DirectoryStream.Filter<Path> PATH_FILTER = new PathFilter();

    private FileUtils() {
        // noop
    }

    /**
     * Turns the checked failure of getCanonicalFile, or any other exception, into an unchecked
     * IllegalArgumentException, so the method declares no throws.
     */
    public static File canonicalFile(File file) {
        try {
            return file.getCanonicalFile();
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public static File ensureDirectory(String fqn) throws IOException {
        File directory = new File(fqn);
        return ensureDirectory(directory);
    }

    /**
     * Succeeds when the path is already a directory or when mkdirs creates it along with any
     * missing parents. A path that exists as a regular file fails both tests and raises an
     * IOException naming the path.
     */
    public static File ensureDirectory(File directory) throws IOException {
        boolean success = directory.isDirectory() || directory.mkdirs();
        if (!success) {
            throw new IOException(String.format(strings[3], directory));
        }
        return directory;
    }

    /**
     * Deletes depth first, so children go before their parent, because File.delete refuses a
     * non-empty directory. Failures on children are ignored. With deleteThis false, only the
     * contents are removed and the result is always true. With deleteThis true, the result is
     * whether the final delete of file succeeded.
     */
    public static boolean deleteTree(File file, boolean deleteThis) {
        Preconditions.checkNotNull(file);
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (File f : fileList) {
                    deleteTree(f, true);
                }
            }
        }
        return !deleteThis || file.delete();
    }

    /**
     * A missing file is not an error. Only an existing file that delete cannot remove throws.
     */
    public static void deleteFile(File file) throws IOException {
        if (file.exists()) {
            boolean success = file.delete();
            if (!success)
                throw new IOException(String.format(strings[5], file));
        }
    }

    /**
     * Swallows any exception, so callers get no sign of a failed delete.
     */
    public static void deleteFileQuietly(File file) {
        try {
            deleteFile(file);
        } catch (Exception e) {
        }
    }

    /**
     * Files.deleteIfExists reports why it failed by throwing, for example for a non-empty
     * directory. Every such exception is discarded here.
     */
    public static void deletePathQuietly(Path path) {
        try {
            Files.deleteIfExists(path);
        } catch (Exception ex) {
        }
    }

    /**
     * File.setLastModified signals failure with false rather than an exception, so the false
     * result is turned into an IOException here.
     */
    public static void setLastModified(File file, long time) throws IOException {
        if (!file.setLastModified(time))
            throw new IOException(strings[4]);
    }

    public static void setLastModifiedQuietly(File file, long time) {
        try {
            setLastModified(file, time);
        } catch (Exception ex) {
        }
    }

    /**
     * Counts only the direct entries that filter accepts and does not recurse. A missing path or a
     * non-directory gives 0 instead of an exception. The stream is closed by try-with-resources
     * even if iteration fails.
     */
    public static int countEntries(Path dir, DirectoryStream.Filter<? super Path> filter) throws IOException {
        int count = 0;
        if (!Files.isDirectory(dir)) {
            return 0;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, filter)) {
            count = 0;
            for (Path entry : stream) {
                count++;
            }
        }
        return count;
    }

    /**
     * Copies the contents of sourceDir, not the directory itself, into destinationParent and
     * recreates subdirectories by recursion. For example, copying a/x.txt and a/b/y.txt into d
     * gives d/x.txt and d/b/y.txt.
     */
    public static void copyDirectory(File sourceDir, File destinationParent) throws IOException {
        ensureDirectory(destinationParent);
        File[] children = null;
        children = sourceDir.listFiles();
        // A null listing means sourceDir is not a readable directory. The IOException comes after
        // destinationParent has already been created.
        if (children == null) {
            throw new IOException(strings[1]);
        }
        for (File child : children) {
            File destChild = new File(destinationParent, child.getName());
            // Entries that are neither a file nor a directory, such as broken symbolic links, are
            // skipped.
            if (child.isFile())
                IoUtils.copyFile(child, destChild);
            else if (child.isDirectory()) {
                copyDirectory(child, destChild);
            }
        }
    }

    public static void moveFile(File source, File destination) throws IOException {
        // renameTo returns false instead of throwing when it fails. That false becomes an
        // IOException naming both paths.
        if(!source.renameTo(destination)) {
            throw new IOException(String.format(strings[8], source, destination));
        }
    }

    /**
     * Searches the whole tree below parent, not parent itself, and deletes every entry whose name
     * equals name exactly, whether file or directory. A matching directory is removed whole and
     * not searched further. Failed deletions are ignored.
     */
    public static void deleteByName(String name, File parent) {
        File[] children = parent.listFiles();
        if (children == null) {
            return;
        }
        if (children.length == 0) {
            return;
        }
        for (File child : children) {
            if (child.getName().equals(name)) {
                deleteTree(child, true);
            } else if (child.isDirectory()) {
                deleteByName(name, child);
            }
        }
    }

    /**
     * Empties dir but keeps the directory itself. A non-directory or unreadable dir gives a null
     * listing, and then nothing happens.
     */
    public static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null)
            return;
        for (int i = 0; i < children.length; i++) {
            deleteTree(children[i], true);
        }
    }

    public static byte[] readTailAfterMatch(String fqn, int lines, byte[] matchThis) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(fqn, "");
        try {
            ByteBuilder buf = new ByteBuilder(lines * 70);
            StringBuffer newLine = new StringBuffer(new String(matchThis, Charset.defaultCharset()));
            byte[] newLineBytes = newLine.reverse().toString().getBytes(Charset.defaultCharset());
            long current = raf.length() - 1;
            // reads backwards from the end, collecting bytes in reverse order
            for (int linesCounted = lines; linesCounted >= 0 && current >= 0; ) {
                raf.seek(current);
                byte nextByte = (byte)raf.read();
                buf.append(nextByte);
                current--;
                // current < 0 treats the start of the file as a boundary, so the first line is
                // kept and the loop ends even if fewer markers were found.
                if (buf.endsWith(newLineBytes) || current < 0) {
                    linesCounted--;
                }
            }
            // Puts the bytes back in file order. A marker that ended the scan now sits at the
            // front, and the next step removes it.
            buf.reverse();
            if (buf.startsWith(matchThis)) {
                buf.removeRange(0, matchThis.length);
            }
            return buf.toByteArray();
        } finally {
            IoUtils.closeQuietly(raf);
        }
    }

    /**
     * Sums the lengths of regular files directly in dir, and also those in subdirectories when
     * recurse is true. Without recurse, subdirectories add nothing. When dir is a plain file,
     * listFiles gives null and the file's own length is returned.
     */
    public static long totalLength(File dir, boolean recurse) {
        long l = 0L;
        File[] childFiles = dir.listFiles();
        if (childFiles == null) {
            return dir.length();
        }
        for (int i = 0; i < childFiles.length; i++) {
            File child = childFiles[i];
            if (child.isFile())
                l += child.length();
            else if (recurse)
                l += totalLength(child, recurse);
        }
        return l;
    }

    /**
     * Returns -1 when both files have the same bytes and length. Otherwise it returns the offset
     * of the first differing byte, or the shorter file's length when one file is a prefix of the
     * other. A directory on either side gives 0. Example: "abcd" against "abXd" gives 2, and "abc"
     * against "abcde" gives 3.
     */
    public static long firstMismatchOffset(File expected, File actual) throws IOException {
        long result;
        if (expected.isDirectory())
            return 0L;
        if (actual.isDirectory())
            return 0L;
        try (InputStream expectedStream = Files.newInputStream(expected.toPath()); InputStream actualStream = Files.newInputStream(actual.toPath())) {
            result = -1L;
            BufferedInputStream expectedBuffer = new BufferedInputStream(expectedStream);
            BufferedInputStream actualBuffer = new BufferedInputStream(actualStream);
            long offse = 0L;
            int expectedByte;
            int actualByte;
            // Because of the && short-circuit, actual is read only while expected still has a
            // byte. Comparing offse with both lengths afterwards tells a full match apart from one
            // file ending early.
            while ((expectedByte = expectedBuffer.read()) != -1 && (actualByte = actualBuffer.read()) != -1) {
                if (expectedByte != actualByte) {
                    break;
                }
                offse++;
            }
            result = (offse == expected.length() && offse == actual.length()) ? -1L : offse;
        }
        return result;
    }

    public static String baseName(String filePath) {
        String filename = filePath.trim();
        if (filename.startsWith("")) {
            filename = filename.substring(1, filename.lastIndexOf(""));
        }
        if (filename.equals("") || filename.equals("")) {
            return filename;
        }
        if (filename.endsWith("")) {
            filename = filename.substring(0, filename.length() - 1);
        } else if (filename.endsWith("")) {
            filename = filename.substring(0, filename.length() - 1);
        }
        if (filename.indexOf("") != -1) {
            return filename.substring(filename.lastIndexOf("") + 1);
        }
        if (filename.indexOf("") != -1) {
            return filename.substring(filename.lastIndexOf("") + 1);
        }
        return filename;
    }

    /**
     * Collects the absolute paths of every empty directory strictly below rootPath. A directory
     * that holds only empty subdirectories is not listed itself, only its children are. An
     * unreadable directory is recursed into, and that call adds nothing because its listing is
     * null.
     */
    public static Vector listEmptyDirectories(File rootPath) {
        Vector empties = new Vector();
        File[] files = rootPath.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    File[] children = files[i].listFiles();
                    if (children != null && children.length == 0) {
                        empties.add(files[i].getAbsolutePath());
                    } else {
                        empties.addAll(listEmptyDirectories(files[i]));
                    }
                }

            }
        }
        return empties;
    }

    /**
     * Returns the absolute paths of every non-directory entry in the tree, and never adds a
     * directory. If rootPath is not a readable directory, the result is an empty Vector.
     */
    public static Vector listFilePaths(File rootPath) {
        Vector paths = new Vector();
        File[] files = rootPath.listFiles();
        if (files == null) {
            return paths;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                paths.addAll(listFilePaths(files[i]));
            } else {
                paths.add(files[i].getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * Recurses into every directory regardless of the filter, so the filter decides only for
     * non-directories. If browseDir cannot be listed, it is tested as a single entry and returned
     * alone when accepted.
     */
    public static List listMatching(File browseDir, FileFilter filter) {
        List list = new LinkedList();
        File[] files = browseDir.listFiles();
        if (files == null) {
            if (filter.accept(browseDir)) {
                list.add(browseDir);
            }
            return list;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                list.addAll(listMatching(file, filter));
            } else if (filter.accept(file)) {
                list.add(file);
            }
        }
        return list;
    }

    /**
     * Both locations are made canonical and turned into name lists from leaf to root. joinRelative
     * then drops the names they share on the root side.
     */
    public static String relativePath(File startingDir, File toThis, boolean removeOverlap) throws IOException {
        List toTheRootStart = ancestorNames(startingDir);
        List toTheRootTo = ancestorNames(toThis);
        return joinRelative(toTheRootStart, toTheRootTo, removeOverlap);
    }

    /**
     * removeOverlap true leaves out the target's own last name. From /a/b to /a/c/d this gives
     * ../c instead of ../c/d.
     */
    public static String relativePathTo(File startingDir, File toThis) throws IOException {
        return relativePath(startingDir, toThis, true);
    }

    public static String replaceChars(String source, char match) {
        // Slot 0 is used as a regular expression, not a literal, and every match is replaced by
        // the single character.
        return source.replaceAll(strings[0], Character.toString(match));
    }

    /**
     * Looks up the system property named by slot 7. When the property is unset, or its upper-cased
     * value does not start with slot 6, File.listRoots is returned. Otherwise the result is the
     * entries of the directory in slot 2 that ROOT_FILTER accepts.
     */
    public static File[] listSystemRoots() {
        String rootName = System.getProperty(strings[7]);
        if (rootName == null) {
            return File.listRoots();
        }
        String interimRoot = rootName.toUpperCase();
        if (interimRoot.startsWith(strings[6])) {
            return listRemovableRoots();
        }
        return File.listRoots();
    }

    private static File[] listRemovableRoots() {
        File rootsDir = new File(strings[2]);
        File[] removeableRoots = rootsDir.listFiles(ROOT_FILTER);
        // A null listing means the directory could not be read, so the method falls back to the
        // JVM's own roots.
        if (removeableRoots == null) {
            removeableRoots = File.listRoots();
        }
        return removeableRoots;
    }

    /**
     * Lists the names from the canonical path's leaf up to its root, leaf first and root last.
     */
    private static List ancestorNames(File toThis) throws IOException {
        List ancestors = new LinkedList();
        File ancestor = toThis.getCanonicalFile();
        while (ancestor != null) {
            ancestors.add(ancestor.getName());
            ancestor = ancestor.getParentFile();
        }
        return ancestors;
    }

    /**
     * Both lists run from leaf to root, so the comparison starts at their ends and walks toward
     * the leaves while names agree. The unmatched rest of the start list becomes ../ steps. The
     * rest of the end list is written root side first, joined with '/'.
     */
    private static String joinRelative(List toTheRootStart, List toTheRootEnd, boolean overlap) {
        StringBuilder relative = new StringBuilder();
        int startIndex = toTheRootStart.size() - 1, endIndex = toTheRootEnd.size() - 1;
        // Stops at the first name that differs, or when one path is an ancestor of the other.
        // Equal paths leave both indices at -1 and give an empty result.
        while (startIndex >= 0 && endIndex >= 0 && toTheRootStart.get(startIndex).equals(toTheRootEnd.get(endIndex))) {
            startIndex--;
            endIndex--;
        }
        // a step up for each starting directory that the target is not beneath
        for (; startIndex >= 0; startIndex--) {
            relative.append("../");
        }
        // with overlap the last name (index 0) is left out
        int lastIndex = overlap ? 1 : 0;
        while (endIndex >= lastIndex) {
            relative.append(toTheRootEnd.get(endIndex));
            // Separators go only between names, so the result ends with '/' only when it consists
            // of nothing but ../ steps.
            if (endIndex > lastIndex) {
                relative.append('/');
            }
            endIndex--;
        }
        return relative.toString();
    }


    // decodes the string table
    private static String[] decrypt() {
        // Fills all nine slots in index order, 0 to 8. On each pass, every character of string is
        // XORed with a key picked by its position modulo 5, the result is interned and stored at
        // off, and the switch on next chooses the following slot. next starts at -1, so the
        // default branch stores slot 0 first. That branch has no continue, but it is the last
        // statement of the loop body, so the loop simply repeats.
        final String[] strings = new String[9];
        int off = 0;
        String string = "";
        // The loop has no exit condition and ends only through the return in case 7, which stores
        // slot 8.
        for (int next = -1; ; ) {
            final char[] chars = string.toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 58;
                        break;
                    case 1:
                        key = 5;
                        break;
                    case 2:
                        key = 36;
                        break;
                    case 3:
                        key = 51;
                        break;
                    default:
                        key = 76;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            string = new String(chars).intern();
            switch (next) {
                case 0: {
                    strings[off] = string;
                    off = 2;
                    string = "";
                    next = 1;
                    continue;
                }
                case 1: {
                    strings[off] = string;
                    off = 3;
                    string = "";
                    next = 2;
                    continue;
                }
                case 2: {
                    strings[off] = string;
                    off = 4;
                    string = "";
                    next = 3;
                    continue;
                }
                case 3: {
                    strings[off] = string;
                    off = 5;
                    string = "";
                    next = 4;
                    continue;
                }
                case 4: {
                    strings[off] = string;
                    off = 6;
                    string = "";
                    next = 5;
                    continue;
                }
                case 5: {
                    strings[off] = string;
                    off = 7;
                    string = "";
                    next = 6;
                    continue;
                }
                case 6: {
                    strings[off] = string;
                    off = 8;
                    string = "";
                    next = 7;
                    continue;
                }
                case 7: {
                    strings[off] = string;
                    return strings;
                }
                default: {
                    strings[off] = string;
                    off = 1;
                    string = "";
                    next = 0;
                }
            }
        }
    }

}
