/*
 * Builds the message-codec registrations for clients that authenticate only with the none and
 * public-key methods. ENTRIES binds message number 50 to a request codec that picks a sub-codec
 * from METHOD_ENTRIES by a name string. ENTRIES also binds message number 60 to the public-key OK
 * reply codec, so that reply is decodable once these entries are set. init applies ENTRIES and
 * then AuthenticationMessages.init, while defaultMessages bundles AuthenticationMessages.ENTRIES
 * followed by ENTRIES for a later setup call.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthPkOkCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestNoneCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestPublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signatures;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPkOk;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKey;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKeySignature;
import com.elrorio.util.collection.CollectionUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.security.PublicKey;
import java.util.Collection;

public class PublicKeyAuthenticationMessages implements MessageCodec.EntryProvider {

    /**
     * Registers this class's entries before delegating to AuthenticationMessages.init, and returns
     * that call's result.
     */
    public static MessageCodec init(MessageCodec messageCodec) {
        return AuthenticationMessages.init(messageCodec.set(ENTRIES));
    }

    public static PublicKeyAuthenticationMessages defaultMessages() {
        // Shared authentication entries come first, then this class's ENTRIES; setup applies them
        // in this order.
        final Collection<MessageCodec.Entry> entries = CollectionUtils.concat(AuthenticationMessages.ENTRIES, ENTRIES);
        // A presized array is filled in place, so the result has exactly entries.size() elements.
        return new PublicKeyAuthenticationMessages(entries.toArray(new MessageCodec.Entry[entries.size()]));
    }

    private final MessageCodec.Entry[] entries;

    /**
     * Keeps the caller's array itself rather than a copy, so later edits to it affect setup.
     */
    public PublicKeyAuthenticationMessages(MessageCodec.Entry... entries) {
        Preconditions.checkNotNull(entries);
        this.entries = entries;
    }

    /**
     * Applies the stored entries to the given codec and passes back MessageCodec.set's return
     * value for chaining.
     */
    @Override
    public MessageCodec setup(MessageCodec messageCodec) {
        return messageCodec.set(entries);
    }

    /**
     * Method-name strings read by index in METHOD_ENTRIES: 0 for none and 1 for public key.
     */
    private static final String[] STRINGS = {decode(""), decode("")};

    /**
     * One key codec serves both the public-key request sub-codec and the message-60 OK entry,
     * keeping their key encodings identical.
     */
    public static final Codec<PublicKey> PUBLIC_KEY_CODEC = PublicKeys.initDefault(new PublicKeyCodec());
    public static final Codec<Signature> SIGNATURE_CODEC = Signatures.init(new SignatureCodec());

    /**
     * Every class the message-50 entry accepts; it matches the three classes spread over
     * METHOD_ENTRIES.
     */
    public static final Class[] REQUEST_TYPES = {
            SshMsgUserAuthRequestNone.class,
            SshMsgUserAuthRequestPublicKey.class,
            SshMsgUserAuthRequestPublicKeySignature.class,
    };

    /**
     * The public-key query and its signed form share one sub-codec, which needs both the key codec
     * and the signature codec.
     */
    public static final SshMsgUserAuthRequestCodec.Entry[] METHOD_ENTRIES = {
            new SshMsgUserAuthRequestCodec.Entry(STRINGS[0], new SshMsgUserAuthRequestNoneCodec(), SshMsgUserAuthRequestNone.class),
            new SshMsgUserAuthRequestCodec.Entry(STRINGS[1], new SshMsgUserAuthRequestPublicKeyCodec(PUBLIC_KEY_CODEC, SIGNATURE_CODEC), SshMsgUserAuthRequestPublicKey.class, SshMsgUserAuthRequestPublicKeySignature.class),
    };

    /**
     * Unlike the password variant, the public-key OK reply is registered here directly, so a
     * client using these entries can decode it.
     */
    public static final MessageCodec.Entry[] ENTRIES = {
            new MessageCodec.Entry(50, new SshMsgUserAuthRequestCodec(METHOD_ENTRIES), REQUEST_TYPES),
            new MessageCodec.Entry(60, new SshMsgUserAuthPkOkCodec(PUBLIC_KEY_CODEC), SshMsgUserAuthPkOk.class),
    };

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String value) {
        // Works on a fresh copy of the characters, so the argument string is not changed.
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // Position i selects key slot i % 5; for example, i = 6 gives slot 1 and key 40.
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 96;
                    break;
            }
            // XOR-ing twice with the same key restores the original character, and the char cast
            // keeps the full 16-bit result.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Returns the interned instance, so equal decoded strings are the same object.
        return new String(chars).intern();
    }
}
