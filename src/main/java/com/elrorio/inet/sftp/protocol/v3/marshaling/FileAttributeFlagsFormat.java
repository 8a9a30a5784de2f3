/*
 * Converts between the 32-bit attribute-flags word of an SFTP v3 attribute block and a
 * FileAttributeFlags of five booleans, one per attribute group. parse tests each group's Mask
 * against the raw word, and format builds the word from zero by applying each Mask in turn. Only
 * these five masks are consulted, so any other bits in the raw word do not reach the parsed flags.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.v3.messages.FileAttributeFlags;

public class FileAttributeFlagsFormat {

    public static FileAttributeFlags parse(int raw) {
        return new FileAttributeFlags(
                Mask.SSH_FILEXFER_ATTR_SIZE.presentIn(raw),
                Mask.SSH_FILEXFER_ATTR_UIDGID.presentIn(raw),
                Mask.SSH_FILEXFER_ATTR_PERMISSIONS.presentIn(raw),
                Mask.SSH_FILEXFER_ATTR_ACMODTIME.presentIn(raw),
                Mask.SSH_FILEXFER_ATTR_EXTENDED.presentIn(raw)
        );
    }

    public static int format(FileAttributeFlags flags) {
        // Starting from zero means the result carries only the bits that the five flags turn on.
        int raw = 0;
        raw = Mask.SSH_FILEXFER_ATTR_SIZE.set(flags.sizeAttributePresent, raw);
        raw = Mask.SSH_FILEXFER_ATTR_UIDGID.set(flags.userIdGroupIdAttributesPresent, raw);
        raw = Mask.SSH_FILEXFER_ATTR_PERMISSIONS.set(flags.permissionsAttributePresent, raw);
        raw = Mask.SSH_FILEXFER_ATTR_ACMODTIME.set(flags.accessModificationTimeAttributesPresent, raw);
        raw = Mask.SSH_FILEXFER_ATTR_EXTENDED.set(flags.extendedAttributesPresent, raw);
        return raw;
    }

    private FileAttributeFlagsFormat() {
    }
}
