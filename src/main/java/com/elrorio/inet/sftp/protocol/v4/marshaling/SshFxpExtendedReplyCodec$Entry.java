/*
 * Pairs a type codec with the message class it handles, rejecting a null for either at
 * construction; both fields are final.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.util.Preconditions;

public class SshFxpExtendedReplyCodec$Entry {
    public final SshFxpExtendedReplyCodec$TypeCodec codec;
    public final Class messageClass;

    public SshFxpExtendedReplyCodec$Entry(SshFxpExtendedReplyCodec$TypeCodec codec, Class messageClass) {
        Preconditions.checkNotNull(codec);
        this.codec = codec;
        Preconditions.checkNotNull(messageClass);
        this.messageClass = messageClass;
    }
}
