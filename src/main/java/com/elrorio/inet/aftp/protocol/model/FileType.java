package com.elrorio.inet.aftp.protocol.model;

/**
 * Kind of a remote file entry; the byte on the wire is the ordinal.
 */
public enum FileType {
    FILE, DIRECTORY, LINK, OTHER;

    /**
     * Reads the byte as unsigned and uses it as the ordinal. An index past the last constant maps
     * to OTHER.
     */
    public static FileType fromByte(byte value) {
        FileType[] types = values();
        int index = value & 0xff;
        return index < types.length ? types[index] : OTHER;
    }
}
