/*
 * Converts between an int of attribute flag bits and a FileAttributeFlags value, with one Mask
 * constant per flag. parse tests each mask against the bits, and format starts from 0 and passes
 * the word through each Mask.set call in turn. When Message.variant is nonzero, format also
 * inverts the shared static FileAttributesCodec.alternateFormat, so later users of that codec see
 * the changed value.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributeFlags;

public class FileAttributeFlagsFormat {

    public static FileAttributeFlags parse(int flagBits) {
        return new FileAttributeFlags(
                Mask.SSH_FILEXFER_ATTR_SIZE.presentIn(flagBits),
                Mask.SSH_FILEXFER_ATTR_PERMISSIONS.presentIn(flagBits),
                Mask.SSH_FILEXFER_ATTR_ACCESSTIME.presentIn(flagBits),
                Mask.SSH_FILEXFER_ATTR_CREATETIME.presentIn(flagBits),
                Mask.SSH_FILEXFER_ATTR_MODIFYTIME.presentIn(flagBits),
                Mask.SSH_FILEXFER_ATTR_ACL.presentIn(flagBits),
                Mask.SSH_FILEXFER_ATTR_OWNERGROUP.presentIn(flagBits),
                Mask.SSH_FILEXFER_ATTR_SUBSECOND_TIMES.presentIn(flagBits),
                Mask.SSH_FILEXFER_ATTR_EXTENDED.presentIn(flagBits)
        );
    }

    public static int format(FileAttributeFlags flags) {
        // The flag is read before any bits are built, and the inversion below is based on this
        // value.
        boolean alternateFormat = FileAttributesCodec.alternateFormat;
        int bits = 0;
        // Each set returns the updated word, which is reassigned and passed to the next call.
        // Dropping an assignment would lose that flag.
        bits = Mask.SSH_FILEXFER_ATTR_SIZE.set(flags.sizeAttributePresent, bits);
        bits = Mask.SSH_FILEXFER_ATTR_PERMISSIONS.set(flags.permissionsAttributePresent, bits);
        bits = Mask.SSH_FILEXFER_ATTR_ACCESSTIME.set(flags.accessTimeAttributePresent, bits);
        bits = Mask.SSH_FILEXFER_ATTR_CREATETIME.set(flags.createTimeAttributePresent, bits);
        bits = Mask.SSH_FILEXFER_ATTR_MODIFYTIME.set(flags.modifyTimeAttributePresent, bits);
        bits = Mask.SSH_FILEXFER_ATTR_ACL.set(flags.aclAttributePresent, bits);
        bits = Mask.SSH_FILEXFER_ATTR_OWNERGROUP.set(flags.ownerGroupAttributesPresent, bits);
        bits = Mask.SSH_FILEXFER_ATTR_SUBSECOND_TIMES.set(flags.subsecondTimesPresent, bits);
        bits = Mask.SSH_FILEXFER_ATTR_EXTENDED.set(flags.extendedAttributesPresent, bits);
        if (Message.variant != 0) {
            FileAttributesCodec.alternateFormat = !alternateFormat;
        }
        return bits;
    }

    /**
     * Private constructor, because the class is used only through its static methods.
     */
    private FileAttributeFlagsFormat() {
    }
}
