/*
 * Holds one access control entry: an int type, a Flag set, a Mask of permissions and the who
 * string. Flag and Mask are plain groups of booleans with no validation, each fixed when
 * constructed. Nothing here checks that the combination makes sense, so any mix of bits can be
 * represented.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.util.Preconditions;

public class Acl {
    public final int type;
    public final Flag flag;
    public final Mask mask;
    public final String who;

    /**
     * The three reference arguments each go through Preconditions.checkNotNull before they are
     * stored. type is a primitive and is kept unchecked, so any int value passes through.
     */
    public Acl(int type, Flag flag, Mask mask, String who) {
        this.type = type;
        Preconditions.checkNotNull(flag);
        this.flag = flag;
        Preconditions.checkNotNull(mask);
        this.mask = mask;
        Preconditions.checkNotNull(who);
        this.who = who;
    }

    /**
     * Seven booleans that only record which inheritance and audit options are set. Every
     * constructor argument is a positional boolean in field order, so swapping two arguments
     * compiles without complaint but stores the wrong flags.
     */
    public static class Flag {
        public final boolean fileInheritAce;
        public final boolean directoryInheritAce;
        public final boolean noPropagateInheritAce;
        public final boolean inheritOnlyAce;
        public final boolean successfulAccessAceFlag;
        public final boolean failedAccessAceFlag;
        public final boolean identifierGroup;

        public Flag(boolean fileInheritAce, boolean directoryInheritAce, boolean noPropagateInheritAce, boolean inheritOnlyAce, boolean successfulAccessAceFlag, boolean failedAccessAceFlag, boolean identifierGroup) {
            this.fileInheritAce = fileInheritAce;
            this.directoryInheritAce = directoryInheritAce;
            this.noPropagateInheritAce = noPropagateInheritAce;
            this.inheritOnlyAce = inheritOnlyAce;
            this.successfulAccessAceFlag = successfulAccessAceFlag;
            this.failedAccessAceFlag = failedAccessAceFlag;
            this.identifierGroup = identifierGroup;
        }
    }

    /**
     * Seventeen permission booleans, taken positionally in the same order as the fields below. A
     * caller building a Mask must match that order exactly, because the compiler cannot catch two
     * transposed booleans.
     */
    public static class Mask {
        public final boolean readData;
        public final boolean listDirectory;
        public final boolean writeData;
        public final boolean addFile;
        public final boolean appendData;
        public final boolean addSubdirectory;
        public final boolean readNamedAttrs;
        public final boolean writeNamedAttrs;
        public final boolean execute;
        public final boolean deleteChild;
        public final boolean readAttributes;
        public final boolean writeAttributes;
        public final boolean delete;
        public final boolean readAcl;
        public final boolean writeAcl;
        public final boolean writeOwner;
        public final boolean synchronize;

        public Mask(boolean readData, boolean listDirectory, boolean writeData, boolean addFile, boolean appendData, boolean addSubdirectory, boolean readNamedAttrs, boolean writeNamedAttrs, boolean execute, boolean deleteChild, boolean readAttributes, boolean writeAttributes, boolean delete, boolean readAcl, boolean writeAcl, boolean writeOwner, boolean synchronize) {
            this.readData = readData;
            this.listDirectory = listDirectory;
            this.writeData = writeData;
            this.addFile = addFile;
            this.appendData = appendData;
            this.addSubdirectory = addSubdirectory;
            this.readNamedAttrs = readNamedAttrs;
            this.writeNamedAttrs = writeNamedAttrs;
            this.execute = execute;
            this.deleteChild = deleteChild;
            this.readAttributes = readAttributes;
            this.writeAttributes = writeAttributes;
            this.delete = delete;
            this.readAcl = readAcl;
            this.writeAcl = writeAcl;
            this.writeOwner = writeOwner;
            this.synchronize = synchronize;
        }
    }
}
