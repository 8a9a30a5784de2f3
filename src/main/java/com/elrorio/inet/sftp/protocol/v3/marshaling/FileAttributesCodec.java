/*
 * Reads and writes an SFTP v3 file-attribute block: a flags word followed by the optional fields
 * in a fixed order (size, user and group id, permissions, access and modification time, extended
 * pairs). Only fields whose flag is set appear on the wire, so the reader and writer must keep the
 * same field order. When reading, absent fields become null, the file type defaults to REGULAR and
 * the extended data to an empty map. When writing, the flags are derived from the attributes
 * themselves, so the flags word and the fields that follow always agree.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.v3.messages.FileAttributeFlags;
import com.elrorio.inet.sftp.protocol.v3.messages.FileAttributes;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint64Codec;
import com.elrorio.util.unixls.PosixFilePermissions;
import com.elrorio.util.unixls.PosixFilePermissionsFormat;
import com.elrorio.util.unixls.UnixFileType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileAttributesCodec {
    public static int legacyMode;


    public static FileAttributes readValue(InputStream stream) throws IOException {
        FileAttributeFlags flags = FileAttributeFlagsFormat.parse(Uint32Codec.readValue(stream));
        // Null rather than zero marks the size as absent, so a zero-length file stays distinct
        // from an unknown size.
        Long size = flags.sizeAttributePresent
                ? Uint64Codec.readValue(stream)
                : null;
        // User and group id share one flag, so both are read or neither is, user id first.
        Integer userId = flags.userIdGroupIdAttributesPresent
                ? Uint32Codec.readValue(stream)
                : null;
        Integer groupId = flags.userIdGroupIdAttributesPresent
                ? Uint32Codec.readValue(stream)
                : null;
        // REGULAR is only the fallback for a block without permissions; when permissions are
        // present the file type comes from the same word.
        UnixFileType fileType = UnixFileType.REGULAR;
        PosixFilePermissions permissions = null;
        if (flags.permissionsAttributePresent) {
            // One word carries both the file-type bits and the permission bits, so it is parsed
            // twice: once for the type and once for the permissions.
            int raw = Uint32Codec.readValue(stream);
            fileType = UnixFileType.parse(raw);
            permissions = PosixFilePermissionsFormat.parse(raw);
        }
        Integer accessTime = flags.accessModificationTimeAttributesPresent
                ? Uint32Codec.readValue(stream)
                : null;
        Integer modificationTime = flags.accessModificationTimeAttributesPresent
                ? Uint32Codec.readValue(stream)
                : null;
        // Without extended data the result is an empty map rather than null, so callers can
        // iterate it without a check.
        Map<String, String> extendedData = flags.extendedAttributesPresent
                ? readExtendedAttributes(stream)
                : new HashMap<String, String>();
        return new FileAttributes(size, userId, groupId, fileType, permissions, accessTime, modificationTime, extendedData);
    }

    public static void writeValue(FileAttributes fileAttributes, OutputStream stream) throws IOException {
        // The flags come from the attributes, so a field is written only when flagsFor reports it
        // present.
        FileAttributeFlags flags = FileAttributeFlags.flagsFor(fileAttributes);
        Uint32Codec.writeValue(FileAttributeFlagsFormat.format(flags), stream);
        if (flags.sizeAttributePresent) {
            Uint64Codec.writeValue(fileAttributes.size, stream);
        }
        if (flags.userIdGroupIdAttributesPresent) {
            // The flag covers both ids, so a null in either one is written as 0 to keep the pair
            // complete on the wire.
            Uint32Codec.writeValue(fileAttributes.userId != null ? fileAttributes.userId : 0, stream);
            Uint32Codec.writeValue(fileAttributes.groupId != null ? fileAttributes.groupId : 0, stream);
        }
        if (flags.permissionsAttributePresent) {
            // Permission bits are formatted first, and the file type then merges its type bits
            // into that value; with a null file type only the permission bits are written.
            int permissions = PosixFilePermissionsFormat.format(fileAttributes.permissions);
            if (fileAttributes.fileType != null) {
                permissions = fileAttributes.fileType.format(permissions);
            }
            Uint32Codec.writeValue(permissions, stream);
        }
        if (flags.accessModificationTimeAttributesPresent) {
            // The flag covers both times, so a null in either one is written as 0.
            Uint32Codec.writeValue(fileAttributes.accessTime != null ? fileAttributes.accessTime : 0, stream);
            Uint32Codec.writeValue(fileAttributes.modificationTime != null ? fileAttributes.modificationTime : 0, stream);
        }
        if (flags.extendedAttributesPresent) {
            writeExtendedAttributes(fileAttributes.extendedData, stream);
        }
    }

    private static Map<String, String> readExtendedAttributes(InputStream stream) throws IOException {
        // The count is a signed int, and count-- > 0 stops at once for zero or a negative count,
        // giving an empty map. For a count of 2, the loop runs twice and reads four strings.
        int count = Uint32Codec.readValue(stream);
        // LinkedHashMap keeps the pairs in wire order; a repeated name replaces the earlier value
        // but keeps its first position.
        Map<String, String> extended = new LinkedHashMap<String, String>();
        while (count-- > 0) {
            // Java evaluates arguments left to right, so the name string is read before its value.
            extended.put(StringCodec.readUtf8Value(stream), StringCodec.readUtf8Value(stream));
        }
        return extended;
    }

    private static void writeExtendedAttributes(Map<String, String> extendedData, OutputStream stream) throws IOException {
        // The pair count is the map size, followed by each name and value in the map's iteration
        // order.
        Uint32Codec.writeValue(extendedData.size(), stream);
        for (Map.Entry<String, String> entry : extendedData.entrySet()) {
            StringCodec.writeUtf8Value(entry.getKey(), stream);
            StringCodec.writeUtf8Value(entry.getValue(), stream);
        }
    }

    private FileAttributesCodec() {
    }
}
