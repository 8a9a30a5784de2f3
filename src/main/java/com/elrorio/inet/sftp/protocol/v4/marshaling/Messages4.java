/*
 * Builds the version 4 message tables once, when the class loads, and gives them to a
 * MessageCodec. A static block first fills STRINGS. Its two entries become the type names of the
 * two extended request entries. It then builds the single extended reply entry, and last builds
 * ENTRIES, which maps each numeric packet type to a codec and the message class or classes that
 * codec handles. Types 200 and 201 wrap dispatching codecs built over the extended tables, so
 * those tables must exist before ENTRIES is built. Callers pass a codec to init to load ENTRIES
 * into it.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.marshaling.MessageCodec;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpAttrs;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpClose;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpData;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedCheckFileName;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedReplyCheckFileName;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedTextSeek;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpFsetStat;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpFstat;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpHandle;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpInit;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpLstat;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpMkdir;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpName;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpOpen;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpOpendir;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRead;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpReadLink;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpReaddir;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRealPath;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRemove;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRename;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRmdir;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpSetStat;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpStat;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpStatus;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpSymLink;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpVersion;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpWrite;

public class Messages4 {

    /**
     * Extended request entries, each with a type string. The type 200 codec copies them into its
     * own maps when it is constructed, so later writes to this array's slots do not reach that
     * codec.
     */
    public static final SshFxpExtendedCodec$Entry[] EXTENDED_ENTRIES;
    /**
     * Holds one entry, for the check-file-name reply. Unlike the request entries, a reply entry
     * takes no type string, only a codec and a class.
     */
    public static final SshFxpExtendedReplyCodec$Entry[] EXTENDED_REPLY_ENTRIES;
    /**
     * Numbers 1 to 20 and 101 to 105 each map to one message class. Entry 200 lists both extended
     * request classes and entry 201 lists the extended reply class. A packet number absent here
     * gets no codec from init.
     */
    public static final MessageCodec.Entry[] ENTRIES;
    /**
     * Filled by the static block below; slots 0 and 1 become the extended request type names.
     */
    private static final String[] STRINGS;

    static {
        // decodes the masked string constants, then builds the entry tables
        String[] decoded = new String[2];
        int index = 0;
        String encoded = "";
        int state = -1;
        // The loop makes two passes. The first pass runs with state -1, stores slot 0, then sets
        // index to 1 and state to 0. The second pass stores slot 1, publishes STRINGS, builds the
        // tables and breaks out.
        while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            // Each character is XORed with a key picked by its position modulo 5, so the key
            // pattern repeats every five characters.
            for (int pos = 0; chars.length > pos; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 55;
                        break;
                    case 1:
                        key = 22;
                        break;
                    case 2:
                        key = 93;
                        break;
                    case 3:
                        key = 17;
                        break;
                    default:
                        key = 48;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            String value = new String(chars).intern();
            switch (current) {
                case 0:
                    decoded[index] = value;
                    STRINGS = decoded;
                    // STRINGS[0] pairs with the check-file-name request and STRINGS[1] with the
                    // text-seek request; these become keys in the extended codec's type map.
                    EXTENDED_ENTRIES = new SshFxpExtendedCodec$Entry[]{new SshFxpExtendedCodec$Entry(STRINGS[0], new SshFxpExtendedCheckFileNameCodec(), SshFxpExtendedCheckFileName.class), new SshFxpExtendedCodec$Entry(STRINGS[1], new SshFxpExtendedTextSeekCodec(), SshFxpExtendedTextSeek.class)};
                    EXTENDED_REPLY_ENTRIES = new SshFxpExtendedReplyCodec$Entry[]{new SshFxpExtendedReplyCodec$Entry(new SshFxpExtendedReplyCheckFileNameCodec(), SshFxpExtendedReplyCheckFileName.class)};
                    // The two extended tables are assigned just above because entries 200 and 201
                    // pass them to their codecs here; reordering these statements would hand those
                    // codecs null.
                    ENTRIES = new MessageCodec.Entry[]{new MessageCodec.Entry(1, new SshFxpInitCodec(), SshFxpInit.class), new MessageCodec.Entry(2, new SshFxpVersionCodec(), SshFxpVersion.class), new MessageCodec.Entry(3, new SshFxpOpenCodec(), SshFxpOpen.class), new MessageCodec.Entry(4, new SshFxpCloseCodec(), SshFxpClose.class), new MessageCodec.Entry(5, new SshFxpReadCodec(), SshFxpRead.class), new MessageCodec.Entry(6, new SshFxpWriteCodec(), SshFxpWrite.class), new MessageCodec.Entry(7, new SshFxpLstatCodec(), SshFxpLstat.class), new MessageCodec.Entry(8, new SshFxpFstatCodec(), SshFxpFstat.class), new MessageCodec.Entry(9, new SshFxpSetStatCodec(), SshFxpSetStat.class), new MessageCodec.Entry(10, new SshFxpFsetStatCodec(), SshFxpFsetStat.class), new MessageCodec.Entry(11, new SshFxpOpendirCodec(), SshFxpOpendir.class), new MessageCodec.Entry(12, new SshFxpReaddirCodec(), SshFxpReaddir.class), new MessageCodec.Entry(13, new SshFxpRemoveCodec(), SshFxpRemove.class), new MessageCodec.Entry(14, new SshFxpMkdirCodec(), SshFxpMkdir.class), new MessageCodec.Entry(15, new SshFxpRmdirCodec(), SshFxpRmdir.class), new MessageCodec.Entry(16, new SshFxpRealPathCodec(), SshFxpRealPath.class), new MessageCodec.Entry(17, new SshFxpStatCodec(), SshFxpStat.class), new MessageCodec.Entry(18, new SshFxpRenameCodec(), SshFxpRename.class), new MessageCodec.Entry(19, new SshFxpReadLinkCodec(), SshFxpReadLink.class), new MessageCodec.Entry(20, new SshFxpSymLinkCodec(), SshFxpSymLink.class), new MessageCodec.Entry(101, new SshFxpStatusCodec(), SshFxpStatus.class), new MessageCodec.Entry(102, new SshFxpHandleCodec(), SshFxpHandle.class), new MessageCodec.Entry(103, new SshFxpDataCodec(), SshFxpData.class), new MessageCodec.Entry(104, new SshFxpNameCodec(), SshFxpName.class), new MessageCodec.Entry(105, new SshFxpAttrsCodec(), SshFxpAttrs.class), new MessageCodec.Entry(200, new SshFxpExtendedCodec(EXTENDED_ENTRIES), SshFxpExtendedCheckFileName.class, SshFxpExtendedTextSeek.class), new MessageCodec.Entry(201, new SshFxpExtendedReplyCodec(EXTENDED_REPLY_ENTRIES), SshFxpExtendedReplyCheckFileName.class)};
                    break;
                default:
                    decoded[index] = value;
                    index = 1;
                    encoded = "";
                    state = 0;
                    continue;
            }
            break;
        }
    }

    //~ Constructors ----------------------------------------------------------------------------------------------------

    private Messages4() {
        // hidden
    }

    //~ Methods ---------------------------------------------------------------------------------------------------------

    public static MessageCodec init(MessageCodec codec) {
        // Registers all of ENTRIES on the given codec in a single set call and returns that call's
        // result.
        return codec.set(ENTRIES);
    }
}
