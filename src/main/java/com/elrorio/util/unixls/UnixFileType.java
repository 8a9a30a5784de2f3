package com.elrorio.util.unixls;

/**
 * The POSIX file types: the type bits of a mode word and the type letter of an ls -l line.
 */
public enum UnixFileType {

    FIFO(0010000, 'p'),
    CHARACTER_DEVICE(0020000, 'c'),
    DIRECTORY(0040000, 'd'),
    BLOCK_DEVICE(0060000, 'b'),
    REGULAR(0100000, '-'),
    SYMBOLIC_LINK(0120000, 'l'),
    SOCKET(0140000, 's');

    /**
     * Covers bits 12 to 15, just above the twelve permission bits.
     */
    private static final int TYPE_MASK = 0170000;

    public final int bits;
    public final char lsCode;

    UnixFileType(int bits, char lsCode) {
        this.bits = bits;
        this.lsCode = lsCode;
    }

    // The type whose bits the mode carries, or null when it carries none that is known.
    public static UnixFileType parse(int mode) {
        // The match is exact, so a mode of 0, or 0030000, gives null.
        for (UnixFileType type : values()) {
            if ((mode & TYPE_MASK) == type.bits) {
                return type;
            }
        }
        return null;
    }

    /**
     * Only 'd' counts. A link to a directory shows 'l' and gives false.
     */
    public static boolean isDirectory(char lsCode) {
        return lsCode == DIRECTORY.lsCode;
    }

    // The permission bits with this type's bits added.
    public int format(int permissions) {
        // Any type bits already present are cleared first. For example, DIRECTORY.format(0755) is
        // 040755.
        return (permissions & ~TYPE_MASK) | bits;
    }

}
