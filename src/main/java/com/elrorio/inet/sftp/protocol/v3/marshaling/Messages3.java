/*
 * Registers the SFTP v3 message codecs, each pairing a packet type number with a codec and a
 * message class; init hands the whole ENTRIES table to a MessageCodec. Types 1 to 20 are requests
 * and 101 to 105 are responses. Types 200 and 201 go through an extended-request codec and an
 * extended-reply codec, each with its own entry table. Static fields initialize in textual order,
 * so extendedName must be set before EXTENDED_ENTRIES, and EXTENDED_ENTRIES before ENTRIES. If
 * ENTRIES were moved above them, the extended codecs would be built from a null table.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.marshaling.MessageCodec;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpAttrs;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpClose;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpData;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedCheckFileName;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedReplyCheckFileName;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpFsetStat;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpFstat;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpHandle;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpInit;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpLstat;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpMkdir;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpName;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpOpen;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpOpendir;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRead;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpReadLink;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpReaddir;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRealPath;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRemove;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRename;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRmdir;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpSetStat;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpStat;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpStatus;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpSymLink;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpVersion;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpWrite;

public class Messages3 {

    /**
     * Serves as the extension name under which the check-file-name request is registered in
     * EXTENDED_ENTRIES.
     */
    private static final String extendedName;

    // XOR-decodes the extension name before the entries below use it
    static {
        char[] chars = ("").toCharArray();
        // Each character is XORed with one of five values chosen by its index modulo 5, so the key
        // repeats every five characters.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 30 : i % 5 == 1 ? 107 : i % 5 == 2 ? 92 : i % 5 ==
                                                                                                   3 ? 69 : 83));
        }
        extendedName = new String(chars).intern();
    }

    /**
     * Each extended-request entry binds an extension name to its codec and message class; this
     * table lists only the check-file-name request.
     */
    public static final SshFxpExtendedCodec.Entry[] EXTENDED_ENTRIES = {
            new SshFxpExtendedCodec.Entry(extendedName, new SshFxpExtendedCheckFileNameCodec(), SshFxpExtendedCheckFileName.class),
    };

    /**
     * A reply entry carries no extension name, only a codec and its message class.
     */
    public static final SshFxpExtendedReplyCodec.Entry[] EXTENDED_REPLY_ENTRIES =
            {new SshFxpExtendedReplyCodec.Entry(new SshFxpExtendedReplyCheckFileNameCodec(), SshFxpExtendedReplyCheckFileName.class),};

    /**
     * Each number is the packet type byte for its message class. The entries for 200 and 201 name
     * the check-file-name classes, while the actual codec choice is left to the extended entry
     * tables.
     */
    public static final MessageCodec.Entry[] ENTRIES = {
            new MessageCodec.Entry(1, new SshFxpInitCodec(), SshFxpInit.class),
            new MessageCodec.Entry(2, new SshFxpVersionCodec(), SshFxpVersion.class),
            new MessageCodec.Entry(3, new SshFxpOpenCodec(), SshFxpOpen.class),
            new MessageCodec.Entry(4, new SshFxpCloseCodec(), SshFxpClose.class),
            new MessageCodec.Entry(5, new SshFxpReadCodec(), SshFxpRead.class),
            new MessageCodec.Entry(6, new SshFxpWriteCodec(), SshFxpWrite.class),
            new MessageCodec.Entry(7, new SshFxpLstatCodec(), SshFxpLstat.class),
            new MessageCodec.Entry(8, new SshFxpFstatCodec(), SshFxpFstat.class),
            new MessageCodec.Entry(9, new SshFxpSetStatCodec(), SshFxpSetStat.class),
            new MessageCodec.Entry(10, new SshFxpFsetStatCodec(), SshFxpFsetStat.class),
            new MessageCodec.Entry(11, new SshFxpOpendirCodec(), SshFxpOpendir.class),
            new MessageCodec.Entry(12, new SshFxpReaddirCodec(), SshFxpReaddir.class),
            new MessageCodec.Entry(13, new SshFxpRemoveCodec(), SshFxpRemove.class),
            new MessageCodec.Entry(14, new SshFxpMkdirCodec(), SshFxpMkdir.class),
            new MessageCodec.Entry(15, new SshFxpRmdirCodec(), SshFxpRmdir.class),
            new MessageCodec.Entry(16, new SshFxpRealPathCodec(), SshFxpRealPath.class),
            new MessageCodec.Entry(17, new SshFxpStatCodec(), SshFxpStat.class),
            new MessageCodec.Entry(18, new SshFxpRenameCodec(), SshFxpRename.class),
            new MessageCodec.Entry(19, new SshFxpReadLinkCodec(), SshFxpReadLink.class),
            new MessageCodec.Entry(20, new SshFxpSymLinkCodec(), SshFxpSymLink.class),
            new MessageCodec.Entry(101, new SshFxpStatusCodec(), SshFxpStatus.class),
            new MessageCodec.Entry(102, new SshFxpHandleCodec(), SshFxpHandle.class),
            new MessageCodec.Entry(103, new SshFxpDataCodec(), SshFxpData.class),
            new MessageCodec.Entry(104, new SshFxpNameCodec(), SshFxpName.class),
            new MessageCodec.Entry(105, new SshFxpAttrsCodec(), SshFxpAttrs.class),
            new MessageCodec.Entry(200, new SshFxpExtendedCodec(EXTENDED_ENTRIES), SshFxpExtendedCheckFileName.class),
            new MessageCodec.Entry(201, new SshFxpExtendedReplyCodec(EXTENDED_REPLY_ENTRIES),
                                   SshFxpExtendedReplyCheckFileName.class),
    };

    /**
     * Installs every entry through the codec's set method and returns whatever set returns.
     */
    public static MessageCodec init(MessageCodec codec) {
        return codec.set(ENTRIES);
    }

    private Messages3() {
    }
}
