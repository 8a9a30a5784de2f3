/*
 * Holds twelve final permission flags: read, write and execute for owner, group and others, plus
 * set-user-ID, set-group-ID and restricted deletion. permissionsOf builds an instance from a
 * FileInfo by copying its readable and writable state into all three classes, with every execute
 * and special bit false. ownerDirectoryPermissions sets only owner read, write and execute.
 * toString joins the flag values with labels that the static initializer decodes once when the
 * class loads.
 */
package com.elrorio.util.unixls;

import com.elrorio.util.FileInfo;
import com.elrorio.util.ValueObject;

@ValueObject
public class PosixFilePermissions {

    public final boolean ownerCanRead;
    public final boolean ownerCanWrite;
    public final boolean ownerCanExecute;
    public final boolean groupCanRead;
    public final boolean groupCanWrite;
    public final boolean groupCanExecute;
    public final boolean otherCanRead;
    public final boolean otherCanWrite;
    public final boolean otherCanExecute;
    public final boolean setUserIdOnExecution;
    public final boolean setGroupIdOnExecution;
    public final boolean directoryDeletionRestricted;
    /**
     * Twelve labels, one per flag, read by toString in a fixed non-sequential order; the array
     * must keep at least twelve entries or toString throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] labels;

    static {
        labels = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};
    }

    // Labels are stored XOR-encoded and decoded at class load
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            // The key depends on the position modulo 5, so the keys repeat every five chars; for
            // example, position 7 uses the position-2 key, 79.
            switch (pos % 5) {
            case 0:
                key = 90;
                break;
            case 1:
                key = 31;
                break;
            case 2:
                key = 79;
                break;
            case 3:
                key = 22;
                break;
            default:
                key = 48;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // XOR with the same key sequence is its own inverse; interning lets equal labels share one
        // instance.
        return new String(chars).intern();
    }

    /**
     * The same readable and writable values go to owner, group and others alike, so an entry that
     * is readable but not writable gets read without write for all three, and no execute or
     * special bit is set.
     */
    public static PosixFilePermissions permissionsOf(FileInfo entry) {
        return new PosixFilePermissions(
                entry.isReadable(), entry.isWritable(), false,
                entry.isReadable(), entry.isWritable(), false,
                entry.isReadable(), entry.isWritable(), false,
                false, false, false);
    }

    public static PosixFilePermissions ownerDirectoryPermissions() {
        return new PosixFilePermissions(true, true, true, false, false, false, false, false, false, false, false, false);
    }

    /**
     * The argument order matches the field order (three owner bits, three group bits, three other
     * bits, then the three special bits), and swapping adjacent booleans still compiles without
     * any error.
     */
    public PosixFilePermissions(boolean ownerCanRead, boolean ownerCanWrite, boolean ownerCanExecute,
                                boolean groupCanRead, boolean groupCanWrite, boolean groupCanExecute,
                                boolean otherCanRead, boolean otherCanWrite, boolean otherCanExecute,
                                boolean setUserIdOnExecution, boolean setGroupIdOnExecution, boolean directoryDeletionRestricted) {
        this.ownerCanRead = ownerCanRead;
        this.ownerCanWrite = ownerCanWrite;
        this.ownerCanExecute = ownerCanExecute;
        this.groupCanRead = groupCanRead;
        this.groupCanWrite = groupCanWrite;
        this.groupCanExecute = groupCanExecute;
        this.otherCanRead = otherCanRead;
        this.otherCanWrite = otherCanWrite;
        this.otherCanExecute = otherCanExecute;
        this.setUserIdOnExecution = setUserIdOnExecution;
        this.setGroupIdOnExecution = setGroupIdOnExecution;
        this.directoryDeletionRestricted = directoryDeletionRestricted;
    }

    @Override
    public String toString() {
        // Each flag is preceded by its label, picked out of index order (4, 1, 7, ...), and a
        // closing brace follows the last flag.
        return labels[4] + ownerCanRead
                + labels[1] + ownerCanWrite
                + labels[7] + ownerCanExecute
                + labels[10] + groupCanRead
                + labels[11] + groupCanWrite
                + labels[8] + groupCanExecute
                + labels[3] + otherCanRead
                + labels[5] + otherCanWrite
                + labels[0] + otherCanExecute
                + labels[6] + setUserIdOnExecution
                + labels[2] + setGroupIdOnExecution
                + labels[9] + directoryDeletionRestricted
                + '}';
    }
}
