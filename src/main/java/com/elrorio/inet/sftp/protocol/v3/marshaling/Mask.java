/*
 * Bit values for SFTP version 3 attribute flags and open flags. The two groups reuse values, so
 * SIZE and READ are both 0x1. set ORs a bit in or clears it: SSH_FXF_WRITE.set(true, 0x1) gives
 * 0x3, and set(false, 0x3) gives 0x1.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

public enum Mask {
    SSH_FILEXFER_ATTR_SIZE(0x00000001),
    SSH_FILEXFER_ATTR_UIDGID(0x00000002),
    SSH_FILEXFER_ATTR_PERMISSIONS(0x00000004),
    SSH_FILEXFER_ATTR_ACMODTIME(0x00000008),
    SSH_FILEXFER_ATTR_EXTENDED(0x80000000),
    SSH_FXF_READ(0x00000001),
    SSH_FXF_WRITE(0x00000002),
    SSH_FXF_APPEND(0x00000004),
    SSH_FXF_CREAT(0x00000008),
    SSH_FXF_TRUNC(0x00000010),
    SSH_FXF_EXCL(0x00000020);

    public final int value;

    Mask(int value) {
        this.value = value;
    }

    public boolean presentIn(int flags) {
        return (flags & value) != 0;
    }

    public int set(boolean present, int flags) {
        return present ? flags | value : flags & ~value;
    }
}
