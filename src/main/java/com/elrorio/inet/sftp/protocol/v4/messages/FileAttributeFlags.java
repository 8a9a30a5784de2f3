/*
 * Records which optional file attributes are present. Usually this is derived from a
 * FileAttributes through flagsFor, where a field counts as present when it is non-null. The values
 * are fixed once constructed.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

public class FileAttributeFlags {
    public final boolean sizeAttributePresent;
    public final boolean permissionsAttributePresent;
    public final boolean accessTimeAttributePresent;
    public final boolean createTimeAttributePresent;
    public final boolean modifyTimeAttributePresent;
    public final boolean aclAttributePresent;
    public final boolean ownerGroupAttributesPresent;
    public final boolean subsecondTimesPresent;
    public final boolean extendedAttributesPresent;

    /**
     * Builds the presence flags from null checks. Owner and group count only as a pair: owner set
     * but group null gives false. Subsecond times are true if any one of the three nanosecond
     * fields is set. extendedData must be non-null, since isEmpty is called on it directly. An
     * empty map yields false.
     */
    public static FileAttributeFlags flagsFor(FileAttributes attributes) {
        return new FileAttributeFlags(
                attributes.size != null,
                attributes.permissions != null,
                attributes.accessTime != null,
                attributes.createTime != null,
                attributes.modificationTime != null,
                attributes.acls != null,
                attributes.owner != null && attributes.group != null,
                attributes.accessTimeNanos != null || attributes.createTimeNanos != null || attributes.modificationTimeNanos != null,
                !attributes.extendedData.isEmpty());
    }

    public FileAttributeFlags(boolean sizeAttributePresent, boolean permissionsAttributePresent, boolean accessTimeAttributePresent,
                              boolean createTimeAttributePresent, boolean modifyTimeAttributePresent, boolean aclAttributePresent,
                              boolean ownerGroupAttributesPresent, boolean subsecondTimesPresent, boolean extendedAttributesPresent) {
        this.sizeAttributePresent = sizeAttributePresent;
        this.permissionsAttributePresent = permissionsAttributePresent;
        this.accessTimeAttributePresent = accessTimeAttributePresent;
        this.createTimeAttributePresent = createTimeAttributePresent;
        this.modifyTimeAttributePresent = modifyTimeAttributePresent;
        this.aclAttributePresent = aclAttributePresent;
        this.ownerGroupAttributesPresent = ownerGroupAttributesPresent;
        this.subsecondTimesPresent = subsecondTimesPresent;
        this.extendedAttributesPresent = extendedAttributesPresent;
    }
}
