/*
 * Static conversions between PosixFilePermissions and the octal mode bits (owner 0700, group 070,
 * other 07, plus 04000, 02000 and 01000), and to the rwx text.
 */
package com.elrorio.util.unixls;

/**
 * Converts PosixFilePermissions to and from the low 12 bits of a mode word and the 9-letter ls form.
 */
public class PosixFilePermissionsFormat {

    /**
     * Bits above 07777 are ignored, so 0100754 parses the same as 0754: owner rwx, group r-x,
     * other r--.
     */
    public static PosixFilePermissions parse(int mode) {
        return new PosixFilePermissions(
                (mode & 0400) != 0, (mode & 0200) != 0, (mode & 0100) != 0,
                (mode & 040) != 0, (mode & 020) != 0, (mode & 010) != 0,
                (mode & 04) != 0, (mode & 02) != 0, (mode & 01) != 0,
                (mode & 04000) != 0, (mode & 02000) != 0, (mode & 01000) != 0);
    }

    /**
     * Inverse of parse for these 12 bits; the permissions of 0754 format back to 0754.
     */
    public static int format(PosixFilePermissions p) {
        return (p.ownerCanRead ? 0400 : 0) | (p.ownerCanWrite ? 0200 : 0) | (p.ownerCanExecute ? 0100 : 0)
                | (p.groupCanRead ? 040 : 0) | (p.groupCanWrite ? 020 : 0) | (p.groupCanExecute ? 010 : 0)
                | (p.otherCanRead ? 04 : 0) | (p.otherCanWrite ? 02 : 0) | (p.otherCanExecute ? 01 : 0)
                | (p.setUserIdOnExecution ? 04000 : 0) | (p.setGroupIdOnExecution ? 02000 : 0)
                | (p.directoryDeletionRestricted ? 01000 : 0);
    }

    /**
     * Covers only the nine rwx letters, so the three special bits are dropped; 0754 becomes
     * rwxr-xr--.
     */
    public static String toSymbolic(PosixFilePermissions p) {
        return new String(new char[]{
                p.ownerCanRead ? 'r' : '-', p.ownerCanWrite ? 'w' : '-', p.ownerCanExecute ? 'x' : '-',
                p.groupCanRead ? 'r' : '-', p.groupCanWrite ? 'w' : '-', p.groupCanExecute ? 'x' : '-',
                p.otherCanRead ? 'r' : '-', p.otherCanWrite ? 'w' : '-', p.otherCanExecute ? 'x' : '-'});
    }

    PosixFilePermissionsFormat() {
    }

}
