/*
 * Records which attribute groups a FileAttributes value carries, with one boolean per group, in an
 * immutable holder.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

public class FileAttributeFlags {
    public final boolean sizeAttributePresent;
    public final boolean userIdGroupIdAttributesPresent;
    public final boolean permissionsAttributePresent;
    public final boolean accessModificationTimeAttributesPresent;
    public final boolean extendedAttributesPresent;

    /**
     * A group counts as present when any of its fields is non-null, so uid and gid share one flag,
     * as do access and modification time. fileType is not consulted. Example: size 1024, groupId
     * 500 and everything else null or empty gives true, true, false, false, false.
     */
    public static FileAttributeFlags flagsFor(FileAttributes attributes) {
        return new FileAttributeFlags(
                attributes.size != null,
                attributes.userId != null || attributes.groupId != null,
                attributes.permissions != null,
                attributes.accessTime != null || attributes.modificationTime != null,
                !attributes.extendedData.isEmpty());
    }

    public FileAttributeFlags(boolean sizeAttributePresent, boolean userIdGroupIdAttributesPresent, boolean permissionsAttributePresent,
                              boolean accessModificationTimeAttributesPresent, boolean extendedAttributesPresent) {
        this.sizeAttributePresent = sizeAttributePresent;
        this.userIdGroupIdAttributesPresent = userIdGroupIdAttributesPresent;
        this.permissionsAttributePresent = permissionsAttributePresent;
        this.accessModificationTimeAttributesPresent = accessModificationTimeAttributesPresent;
        this.extendedAttributesPresent = extendedAttributesPresent;
    }
}
