/*
 * Names the single-bit ACE flag values and lets callers test or change one bit inside a packed int
 * flags word without touching the others.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

public enum AclFlagMask {
    ACE4_FILE_INHERIT_ACE(0x00000001),
    ACE4_DIRECTORY_INHERIT_ACE(0x00000002),
    ACE4_NO_PROPAGATE_INHERIT_ACE(0x00000004),
    ACE4_INHERIT_ONLY_ACE(0x00000008),
    ACE4_SUCCESSFUL_ACCESS_ACE_FLAG(0x00000010),
    ACE4_FAILED_ACCESS_ACE_FLAG(0x00000020),
    ACE4_IDENTIFIER_GROUP(0x00000040);

    public final int value;

    AclFlagMask(int value) {
        this.value = value;
    }

    public boolean presentIn(int flags) {
        return (flags & value) != 0;
    }

    /**
     * Returns a new word rather than changing anything in place; for example, with value 0x01,
     * set(false, 0x43) gives 0x42 and set(true, 0x42) gives 0x43.
     */
    public int set(boolean present, int flags) {
        return present ? flags | value : flags & ~value;
    }
}
