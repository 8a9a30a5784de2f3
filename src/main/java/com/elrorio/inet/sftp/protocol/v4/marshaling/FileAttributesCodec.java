/*
 * Converts a file attribute block to and from its wire form: a uint32 flag word, one type byte,
 * then only the fields whose flag bits are set, in a fixed order. readValue and writeValue walk
 * that order identically, so any field added or moved must change both. On write, the flag word is
 * derived from the attributes themselves. ACLs travel as one length-prefixed byte string that is
 * decoded from its own in-memory stream. Extended attributes are a count followed by key/value
 * UTF-8 string pairs.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.v4.messages.Acl;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributeFlags;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributes;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint64Codec;
import com.elrorio.util.unixls.PosixFilePermissions;
import com.elrorio.util.unixls.PosixFilePermissionsFormat;
import com.elrorio.util.codec.ByteCodec;
import com.elrorio.util.stream.ArrayInputStream;
import com.elrorio.util.stream.ByteArrayBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileAttributesCodec {
    public static boolean alternateFormat;

    private FileAttributesCodec() {}

    /**
     * Absent fields come back as null, except extendedData, which becomes an empty map. A
     * subsecond value is read only when both its time flag and the subsecond flag are set, and it
     * sits right after its own time value, so times and subseconds interleave rather than being
     * grouped.
     */
    public static FileAttributes readValue(InputStream in) throws IOException {
        FileAttributeFlags flags = FileAttributeFlagsFormat.parse(Uint32Codec.readValue(in));
        // Masking with 0xff keeps the type in 0..255, so a byte such as 0x80 reads as 128, not
        // -128.
        int type = ByteCodec.readByte(in) & 0xff;
        Long size = flags.sizeAttributePresent ? Uint64Codec.readValue(in) : null;
        // Owner and group share one flag bit, so both strings are read or neither is.
        String owner = flags.ownerGroupAttributesPresent ? StringCodec.readUtf8Value(in) : null;
        String group = flags.ownerGroupAttributesPresent ? StringCodec.readUtf8Value(in) : null;
        PosixFilePermissions permissions;
        if (flags.permissionsAttributePresent) {
            int attribute = Uint32Codec.readValue(in);
            permissions = PosixFilePermissionsFormat.parse(attribute);
        } else {
            permissions = null;
        }
        Long accessTime = flags.accessTimeAttributePresent ? Uint64Codec.readValue(in) : null;
        Integer accessTimeSubsecond = flags.accessTimeAttributePresent && flags.subsecondTimesPresent ? Uint32Codec.readValue(in) : null;
        Long createTime = flags.createTimeAttributePresent ? Uint64Codec.readValue(in) : null;
        Integer createTimeSubsecond = flags.createTimeAttributePresent && flags.subsecondTimesPresent ? Uint32Codec.readValue(in) : null;
        Long modifyTime = flags.modifyTimeAttributePresent ? Uint64Codec.readValue(in) : null;
        Integer modifyTimeSubsecond = flags.modifyTimeAttributePresent && flags.subsecondTimesPresent ? Uint32Codec.readValue(in) : null;
        // The whole ACL block is read as a byte string first, so ACL parsing can never consume
        // bytes past that block.
        Acl[] acls = flags.aclAttributePresent ? parseAcls(StringCodec.readValue(in)) : null;
        Map<String, String> extendedData = flags.extendedAttributesPresent ? readExtendedAttributes(in) : new HashMap<String, String>();

        FileAttributes fileAttributes = new FileAttributes(type, size, owner, group, permissions, accessTime, accessTimeSubsecond, createTime, createTimeSubsecond, modifyTime,
                modifyTimeSubsecond, acls, extendedData);

        return fileAttributes;
    }

    /**
     * Flags come from FileAttributeFlags.flagsFor, so the flag word and the fields that follow
     * agree. The write order must match readValue step for step.
     */
    public static void writeValue(FileAttributes attributes, OutputStream out) throws IOException {
        FileAttributeFlags flags = FileAttributeFlags.flagsFor(attributes);
        Uint32Codec.writeValue(FileAttributeFlagsFormat.format(flags), out);
        // The cast keeps only the low 8 bits of the type, so 256 would be written as 0.
        ByteCodec.writeByte((byte) attributes.type, out);
        if (flags.sizeAttributePresent) {
            Uint64Codec.writeValue(attributes.size, out);
        }
        if (flags.ownerGroupAttributesPresent) {
            StringCodec.writeUtf8Value(attributes.owner, out);
            StringCodec.writeUtf8Value(attributes.group, out);
        }
        if (flags.permissionsAttributePresent) {
            Uint32Codec.writeValue(PosixFilePermissionsFormat.format(attributes.permissions), out);
        }
        if (flags.accessTimeAttributePresent) {
            Uint64Codec.writeValue(attributes.accessTime, out);
            // When the subsecond flag is set but this value is null, 0 is written, so the reader
            // still finds the four bytes the flag promises.
            if (flags.subsecondTimesPresent) Uint32Codec.writeValue(attributes.accessTimeNanos != null ? attributes.accessTimeNanos : 0, out);
        }
        if (flags.createTimeAttributePresent) {
            Uint64Codec.writeValue(attributes.createTime, out);
            if (flags.subsecondTimesPresent) Uint32Codec.writeValue(attributes.createTimeNanos != null ? attributes.createTimeNanos : 0, out);
        }
        if (flags.modifyTimeAttributePresent) {
            Uint64Codec.writeValue(attributes.modificationTime, out);
            if (flags.subsecondTimesPresent) Uint32Codec.writeValue(attributes.modificationTimeNanos != null ? attributes.modificationTimeNanos : 0, out);
        }
        if (flags.aclAttributePresent) {
            // The ACL body is built in memory first so it can be written with a length prefix,
            // which is what readValue expects.
            StringCodec.writeValue(encodeAcls(attributes.acls), out);
        }
        if (flags.extendedAttributesPresent) {
            writeExtendedAttributes(attributes.extendedData, out);
        }
    }

    /**
     * Each entry needs at least 16 bytes (type, flag and mask words plus the 4-byte length of
     * who). After the 4-byte count, a 36-byte block can therefore hold at most (36 - 4) / 16 = 2
     * entries, so a count of 3 is rejected. A count of 2^31 or more reads as a negative int and is
     * rejected too; the message prints it unsigned, for example 0xFFFFFFFF as 4294967295. This
     * check bounds the array allocated below.
     */
    private static Acl[] parseAcls(byte[] bytes) throws IOException {
        ArrayInputStream combinedInputStream = new ArrayInputStream(bytes);
        int size = Uint32Codec.readValue(combinedInputStream);
        // each ACE takes at least type, flag, mask and the length of who (4 bytes each)
        if (size < 0 || size > (bytes.length - 4) / 16) {
            throw new IOException("Invalid ACL count: " + (size & 0xffffffffL));
        }
        Acl[] acls = new Acl[size];
        for (int i = 0; i < acls.length; i++) {
            acls[i] = readAcl(combinedInputStream);
        }
        return acls;
    }

    /**
     * Writes the entry count and then each entry, in array order, which is the same layout
     * parseAcls reads back.
     */
    private static byte[] encodeAcls(Acl[] acls) throws IOException {
        ByteArrayBuffer byteArrayOutputStream = new ByteArrayBuffer();
        Uint32Codec.writeValue(acls.length, byteArrayOutputStream);
        for (Acl acl : acls) {
            writeAcl(acl, byteArrayOutputStream);
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * The field order (type, flag word, mask word, who) must match writeAcl.
     */
    private static Acl readAcl(ArrayInputStream in) throws IOException {
        int type = Uint32Codec.readValue(in);
        Acl.Flag flag = readAclFlag(Uint32Codec.readValue(in));
        Acl.Mask mask = readAclMask(Uint32Codec.readValue(in));
        String who = StringCodec.readUtf8Value(in);
        return new Acl(type, flag, mask, who);
    }

    private static void writeAcl(Acl acl, ByteArrayBuffer out) throws IOException {
        Uint32Codec.writeValue(acl.type, out);
        Uint32Codec.writeValue(encodeAclFlag(acl.flag), out);
        Uint32Codec.writeValue(encodeAclMask(acl.mask), out);
        StringCodec.writeUtf8Value(acl.who, out);
    }

    /**
     * Each AclFlagMask constant tests its own bit. Bits that none of the seven constants covers
     * are dropped.
     */
    private static Acl.Flag readAclFlag(int flags) {
        return new Acl.Flag(AclFlagMask.ACE4_FILE_INHERIT_ACE.presentIn(flags), AclFlagMask.ACE4_DIRECTORY_INHERIT_ACE.presentIn(flags),
                AclFlagMask.ACE4_NO_PROPAGATE_INHERIT_ACE.presentIn(flags), AclFlagMask.ACE4_INHERIT_ONLY_ACE.presentIn(flags),
                AclFlagMask.ACE4_SUCCESSFUL_ACCESS_ACE_FLAG.presentIn(flags), AclFlagMask.ACE4_FAILED_ACCESS_ACE_FLAG.presentIn(flags),
                AclFlagMask.ACE4_IDENTIFIER_GROUP.presentIn(flags));
    }

    /**
     * Starts from 0, and each set call returns the word with that one bit applied. The result
     * therefore holds only the bits the seven booleans describe.
     */
    private static int encodeAclFlag(Acl.Flag flag) {
        int flags = 0;
        flags = AclFlagMask.ACE4_FILE_INHERIT_ACE.set(flag.fileInheritAce, flags);
        flags = AclFlagMask.ACE4_DIRECTORY_INHERIT_ACE.set(flag.directoryInheritAce, flags);
        flags = AclFlagMask.ACE4_NO_PROPAGATE_INHERIT_ACE.set(flag.noPropagateInheritAce, flags);
        flags = AclFlagMask.ACE4_INHERIT_ONLY_ACE.set(flag.inheritOnlyAce, flags);
        flags = AclFlagMask.ACE4_SUCCESSFUL_ACCESS_ACE_FLAG.set(flag.successfulAccessAceFlag, flags);
        flags = AclFlagMask.ACE4_FAILED_ACCESS_ACE_FLAG.set(flag.failedAccessAceFlag, flags);
        flags = AclFlagMask.ACE4_IDENTIFIER_GROUP.set(flag.identifierGroup, flags);
        return flags;
    }

    /**
     * Same scheme as readAclFlag across the seventeen mask constants. The argument order must
     * match the Acl.Mask constructor.
     */
    private static Acl.Mask readAclMask(int flags) {
        return new Acl.Mask(AclMask.ACE4_READ_DATA.presentIn(flags), AclMask.ACE4_LIST_DIRECTORY.presentIn(flags), AclMask.ACE4_WRITE_DATA.presentIn(flags),
                AclMask.ACE4_ADD_FILE.presentIn(flags), AclMask.ACE4_APPEND_DATA.presentIn(flags), AclMask.ACE4_ADD_SUBDIRECTORY.presentIn(flags),
                AclMask.ACE4_READ_NAMED_ATTRS.presentIn(flags), AclMask.ACE4_WRITE_NAMED_ATTRS.presentIn(flags),
                AclMask.ACE4_EXECUTE.presentIn(flags), AclMask.ACE4_DELETE_CHILD.presentIn(flags),
                AclMask.ACE4_READ_ATTRIBUTES.presentIn(flags), AclMask.ACE4_WRITE_ATTRIBUTES.presentIn(flags),
                AclMask.ACE4_DELETE.presentIn(flags), AclMask.ACE4_READ_ACL.presentIn(flags), AclMask.ACE4_WRITE_ACL.presentIn(flags),
                AclMask.ACE4_WRITE_OWNER.presentIn(flags), AclMask.ACE4_SYNCHRONIZE.presentIn(flags));
    }

    /**
     * Folds the seventeen booleans into one word, starting from 0, using the same constants
     * readAclMask tests.
     */
    private static int encodeAclMask(Acl.Mask mask) {
        int flags = 0;
        flags = AclMask.ACE4_READ_DATA.set(mask.readData, flags);
        flags = AclMask.ACE4_LIST_DIRECTORY.set(mask.listDirectory, flags);
        flags = AclMask.ACE4_WRITE_DATA.set(mask.writeData, flags);
        flags = AclMask.ACE4_ADD_FILE.set(mask.addFile, flags);
        flags = AclMask.ACE4_APPEND_DATA.set(mask.appendData, flags);
        flags = AclMask.ACE4_ADD_SUBDIRECTORY.set(mask.addSubdirectory, flags);
        flags = AclMask.ACE4_READ_NAMED_ATTRS.set(mask.readNamedAttrs, flags);
        flags = AclMask.ACE4_WRITE_NAMED_ATTRS.set(mask.writeNamedAttrs, flags);
        flags = AclMask.ACE4_EXECUTE.set(mask.execute, flags);
        flags = AclMask.ACE4_DELETE_CHILD.set(mask.deleteChild, flags);
        flags = AclMask.ACE4_READ_ATTRIBUTES.set(mask.readAttributes, flags);
        flags = AclMask.ACE4_WRITE_ATTRIBUTES.set(mask.writeAttributes, flags);
        flags = AclMask.ACE4_DELETE.set(mask.delete, flags);
        flags = AclMask.ACE4_READ_ACL.set(mask.readAcl, flags);
        flags = AclMask.ACE4_WRITE_ACL.set(mask.writeAcl, flags);
        flags = AclMask.ACE4_WRITE_OWNER.set(mask.writeOwner, flags);
        flags = AclMask.ACE4_SYNCHRONIZE.set(mask.synchronize, flags);
        return flags;
    }

    /**
     * The `i-- > 0` loop runs exactly count times. A count of 2^31 or more reads as negative, so
     * no pairs are read. With duplicate keys, the later value replaces the earlier one.
     * LinkedHashMap keeps the pairs in wire order.
     */
    private static Map<String, String> readExtendedAttributes(InputStream in) throws IOException {
        Map<String, String> extendedData = new LinkedHashMap<String, String>();
        for (int i = Uint32Codec.readValue(in); i-- > 0;) {
            // key is read before value
            extendedData.put(StringCodec.readUtf8Value(in), StringCodec.readUtf8Value(in));
        }
        return extendedData;
    }

    private static void writeExtendedAttributes(Map<String, String> extendedData, OutputStream out) throws IOException {
        // Pairs are written in the map's iteration order, and the count is taken from size() so it
        // matches the number of pairs that follow.
        Uint32Codec.writeValue(extendedData.size(), out);
        for (Map.Entry<String, String> entry : extendedData.entrySet()) {
            StringCodec.writeUtf8Value(entry.getKey(), out);
            StringCodec.writeUtf8Value(entry.getValue(), out);
        }
    }

}
