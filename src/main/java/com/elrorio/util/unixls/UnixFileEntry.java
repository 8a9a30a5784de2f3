/*
 * Holds one line of a Unix-style listing: the type character, permissions, link count, owner,
 * group, size, modification time and name. fromEntry adapts a FileInfo by choosing a directory or
 * regular type, deriving permissions through PosixFilePermissions.permissionsOf, fixing the link
 * count at 1 and putting stored labels in place of an empty owner or group. Both constructors
 * reject a null permissions, owner, group or name, and the type-based constructor forwards the
 * type's lsCode.
 */
package com.elrorio.util.unixls;

import com.elrorio.util.Preconditions;
import com.elrorio.util.FileInfo;

public class UnixFileEntry {

    public final char lsType;
    public final PosixFilePermissions permissions;
    public final int linkCount;
    public final String owner;
    public final String group;
    public final long size;
    public final long modifiedTime;
    public final String name;
    /**
     * Ten labels: indexes 8 and 9 stand in for an empty owner and an empty group, and the other
     * eight precede fields in toString.
     */
    private static final String[] labels;

    static {
        labels = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode("")};
    }

    // Labels are stored XOR-encoded and decoded at class load
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            // Uses the same position-modulo-5 XOR scheme as PosixFilePermissions, but with its own
            // keys.
            switch (pos % 5) {
            case 0:
                key = 84;
                break;
            case 1:
                key = 50;
                break;
            case 2:
                key = 57;
                break;
            case 3:
                key = 2;
                break;
            default:
                key = 1;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * getOwner and getGroup must not return null, because isEmpty is called on them; for example,
     * an entry whose owner is "" gets labels[8] as its owner.
     */
    public static UnixFileEntry fromEntry(FileInfo entry) {
        return new UnixFileEntry(
                entry.isDirectory() ? UnixFileType.DIRECTORY : UnixFileType.REGULAR,
                PosixFilePermissions.permissionsOf(entry),
                1,
                entry.getOwner().isEmpty() ? labels[8] : entry.getOwner(),
                entry.getGroup().isEmpty() ? labels[9] : entry.getGroup(),
                entry.getSize(),
                entry.getLastModified(),
                entry.getName());
    }

    /**
     * Only the reference fields are null-checked, each just before it is assigned; lsType,
     * linkCount, size and modifiedTime are stored as given, including negative values.
     */
    public UnixFileEntry(char lsType, PosixFilePermissions permissions, int linkCount, String owner, String group, long size, long modifiedTime, String name) {
        this.lsType = lsType;
        Preconditions.checkNotNull(permissions);
        this.permissions = permissions;
        this.linkCount = linkCount;
        Preconditions.checkNotNull(owner);
        this.owner = owner;
        Preconditions.checkNotNull(group);
        this.group = group;
        this.size = size;
        this.modifiedTime = modifiedTime;
        Preconditions.checkNotNull(name);
        this.name = name;
    }

    /**
     * Reading type.lsCode makes a null type throw NullPointerException before any precondition
     * runs.
     */
    public UnixFileEntry(UnixFileType type, PosixFilePermissions permissions, int linkCount, String owner, String group, long size, long modifiedTime, String name) {
        this(type.lsCode, permissions, linkCount, owner, group, size, modifiedTime, name);
    }

    /**
     * Directory status comes from the stored char, so entries built from a raw char and entries
     * built from the enum are judged the same way.
     */
    public boolean isDirectory() {
        return UnixFileType.isDirectory(lsType);
    }

    @Override
    public String toString() {
        // A closing single quote follows owner, group and name, while other values are appended
        // bare; permissions is rendered through its own toString.
        return new StringBuilder()
                .append(labels[1]).append(lsType)
                .append(labels[5]).append(permissions)
                .append(labels[4]).append(linkCount)
                .append(labels[7]).append(owner).append('\'')
                .append(labels[6]).append(group).append('\'')
                .append(labels[3]).append(size)
                .append(labels[2]).append(modifiedTime)
                .append(labels[0]).append(name).append('\'')
                .append('}')
                .toString();
    }
}
