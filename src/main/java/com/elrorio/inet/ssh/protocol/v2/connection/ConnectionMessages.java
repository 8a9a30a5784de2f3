/*
 * Builds one static table that pairs SSH message numbers with a codec and, for all but one entry,
 * the message class it yields, and installs that table into a MessageCodec through init. The
 * numbers follow the SSH protocol's message type codes. They span transport messages (1 to 6, 20,
 * 21), user authentication replies (51 to 53), a global request and its failure (80, 82) and
 * channel messages (92 to 100), not only the connection layer. The class holds no state besides
 * the table and cannot be instantiated, so callers either pass a codec to init or read ENTRIES
 * directly.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelCloseCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelDataCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelEofCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelExtendedDataCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelSuccessCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelWindowAdjustCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgDebugCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgDisconnectCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgGlobalRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgIgnoreCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexInitCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgNewKeysCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgRequestFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgServiceAcceptCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgServiceRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUnimplementedCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthBannerCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthSuccessCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDebug;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthBanner;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthSuccess;

/**
 * Initializes messages for SSH connection protocol.
 */
public class ConnectionMessages {

    /**
     * Each Entry binds a numeric message code to the codec instance that marshals it and the Java
     * class that code maps to. The codecs are created once, when the class loads, and init passes
     * this same array, not a copy, to every codec it is given, so changing an element here changes
     * what later init calls install. The entry for 80 uses the constructor that takes only a code
     * and a codec, so it carries no message class.
     */
    public static final MessageCodec.Entry[] ENTRIES = new MessageCodec.Entry[] {
        new MessageCodec.Entry(
            1,
            new SshMsgDisconnectCodec(),
            SshMsgDisconnect.class),
        new MessageCodec.Entry(
            2,
            new SshMsgIgnoreCodec(),
            SshMsgIgnore.class),
        new MessageCodec.Entry(
            3,
            new SshMsgUnimplementedCodec(),
            SshMsgUnimplemented.class),
        new MessageCodec.Entry(
            4,
            new SshMsgDebugCodec(),
            SshMsgDebug.class),
        new MessageCodec.Entry(
            5,
            new SshMsgServiceRequestCodec(),
            SshMsgServiceRequest.class),
        new MessageCodec.Entry(
            6,
            new SshMsgServiceAcceptCodec(),
            SshMsgServiceAccept.class),

        new MessageCodec.Entry(
            20,
            new SshMsgKexInitCodec(),
            SshMsgKexInit.class),
        new MessageCodec.Entry(
            21,
            new SshMsgNewKeysCodec(),
            SshMsgNewKeys.class),

        new MessageCodec.Entry(
            51,
            new SshMsgUserAuthFailureCodec(),
            SshMsgUserAuthFailure.class),
        new MessageCodec.Entry(
            52,
            new SshMsgUserAuthSuccessCodec(),
            SshMsgUserAuthSuccess.class),
        new MessageCodec.Entry(
            53,
            new SshMsgUserAuthBannerCodec(),
            SshMsgUserAuthBanner.class),

        new MessageCodec.Entry(
            80,
            new SshMsgGlobalRequestCodec()
        ),
        new MessageCodec.Entry(
            82,
            new SshMsgRequestFailureCodec(),
            SshMsgRequestFailure.class),

        new MessageCodec.Entry(
            92,
            new SshMsgChannelOpenFailureCodec(),
            SshMsgChannelOpenFailure.class),
        new MessageCodec.Entry(
            93,
            new SshMsgChannelWindowAdjustCodec(),
            SshMsgChannelWindowAdjust.class),
        new MessageCodec.Entry(
            94,
            new SshMsgChannelDataCodec(),
            SshMsgChannelData.class),
        new MessageCodec.Entry(
            95,
            new SshMsgChannelExtendedDataCodec(),
            SshMsgChannelExtendedData.class),
        new MessageCodec.Entry(
            96,
            new SshMsgChannelEofCodec(),
            SshMsgChannelEof.class),
        new MessageCodec.Entry(
            97,
            new SshMsgChannelCloseCodec(),
            SshMsgChannelClose.class),
        new MessageCodec.Entry(
            99,
            new SshMsgChannelSuccessCodec(),
            SshMsgChannelSuccess.class),
        new MessageCodec.Entry(
            100,
            new SshMsgChannelFailureCodec(),
            SshMsgChannelFailure.class),
    };

    /**
     * Hands the whole ENTRIES array to codec.set in one call and returns whatever set returns, so
     * a caller can chain on the result. A null codec throws NullPointerException before anything
     * is installed.
     */
    public static MessageCodec init(MessageCodec codec) {
        return codec.set(ENTRIES);
    }

    /**
     * The private constructor keeps other classes from creating instances; the class exists only
     * to hold ENTRIES and init.
     */
    private ConnectionMessages() {
    }

}
