/*
 * Immutable set of file attributes. Each boxed field may be null to mean the attribute is absent,
 * which is the rule FileAttributeFlags.flagsFor reads to set its flags.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.util.Preconditions;
import com.elrorio.util.unixls.PosixFilePermissions;
import com.elrorio.util.unixls.UnixFileType;

import java.util.Map;

public class FileAttributes {
    public final Long size;
    public final Integer userId;
    public final Integer groupId;
    public final UnixFileType fileType;
    public final PosixFilePermissions permissions;
    public final Integer accessTime;
    public final Integer modificationTime;
    public final Map<String, String> extendedData;

    public FileAttributes(Long size, Integer userId, Integer groupId, UnixFileType fileType, PosixFilePermissions permissions,
                          Integer accessTime, Integer modificationTime, Map<String, String> extendedData) {
        this.size = size;
        this.userId = userId;
        this.groupId = groupId;
        this.fileType = fileType;
        this.permissions = permissions;
        this.accessTime = accessTime;
        this.modificationTime = modificationTime;
        // extendedData must be non-null, and an empty map means no extended attributes, so
        // flagsFor can call isEmpty without a null check.
        Preconditions.checkNotNull(extendedData);
        this.extendedData = extendedData;
    }
}
