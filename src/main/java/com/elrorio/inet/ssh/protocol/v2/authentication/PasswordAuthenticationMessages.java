/*
 * Supplies the message-codec mappings needed for the none and password authentication methods.
 * Static tables map message number 50 to a request codec that dispatches by method name to the
 * none or password sub-codec, and number 60 to the password-change request codec. defaultMessages
 * merges the shared AuthenticationMessages entries with these, and setup registers the held
 * entries on a given codec. Java runs static initializers in textual order, so the string table
 * must be built before METHOD_ENTRIES reads it.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec.EntryProvider;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthPasswdChangeReqCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestNoneCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestPasswordCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPasswdChangeReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNewPassword;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPassword;
import com.elrorio.util.collection.CollectionUtils;
import com.elrorio.util.Preconditions;

import java.util.Collection;

public class PasswordAuthenticationMessages implements MessageCodec.EntryProvider {

    /**
     * Must stay above METHOD_ENTRIES. If it were moved below, strings would still be null there,
     * and class initialization would fail with a NullPointerException.
     */
    private static final String[] strings;

    // XOR-decoded method names, must run before the tables below
    static {
        String[] x = new String[]{
                "",
                "",
        };
        for (int i = 0; i < x.length; i++) {
            char[] chars = x[i].toCharArray();
            for (int j = 0, len = chars.length; j < len; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 0x77;
                        break;
                    case 1:
                        key = 0x29;
                        break;
                    case 2:
                        key = 0x42;
                        break;
                    case 3:
                        key = 0x3a;
                        break;
                    default:
                        key = 0x54;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            x[i] = new String(chars).intern();
        }
        strings = x;
    }

    /**
     * Every request class that the message-50 codec handles.
     */
    public static final Class[] REQUEST_TYPES = {
            SshMsgUserAuthRequestNone.class,
            SshMsgUserAuthRequestPassword.class,
            SshMsgUserAuthRequestNewPassword.class
    };

    /**
     * Slot 1 names the none sub-codec and slot 0 the password sub-codec. The password sub-codec
     * handles both plain and new-password requests.
     */
    public static final SshMsgUserAuthRequestCodec.Entry[] METHOD_ENTRIES = {
            new SshMsgUserAuthRequestCodec.Entry(strings[1], new SshMsgUserAuthRequestNoneCodec(), SshMsgUserAuthRequestNone.class),
            new SshMsgUserAuthRequestCodec.Entry(strings[0], new SshMsgUserAuthRequestPasswordCodec(), SshMsgUserAuthRequestPassword.class, SshMsgUserAuthRequestNewPassword.class)
    };

    /**
     * 50 and 60 are the SSH message numbers for a user-authentication request and a
     * password-change request.
     */
    public static final MessageCodec.Entry[] ENTRIES = new MessageCodec.Entry[]{
            new MessageCodec.Entry(50, new SshMsgUserAuthRequestCodec(METHOD_ENTRIES), REQUEST_TYPES),
            new MessageCodec.Entry(60, new SshMsgUserAuthPasswdChangeReqCodec(), SshMsgUserAuthPasswdChangeReq.class)
    };

    /**
     * set returns the codec, which allows chaining. These entries are applied first, then the
     * shared authentication entries.
     */
    public static MessageCodec init(MessageCodec messageCodec) {
        return AuthenticationMessages.init(messageCodec.set(ENTRIES));
    }

    public static PasswordAuthenticationMessages defaultMessages() {
        // The shared entries come first, followed by this class's two entries. The array is sized
        // exactly to the merged collection.
        Collection collection = CollectionUtils.concat(new MessageCodec.Entry[][]{AuthenticationMessages.ENTRIES, ENTRIES});
        return new PasswordAuthenticationMessages((MessageCodec.Entry[]) collection.toArray(new MessageCodec.Entry[collection.size()]));
    }

    /**
     * Stored as given, without a copy.
     */
    private final MessageCodec.Entry[] entries;

    /**
     * Creates <code>PasswordAuthentication</code> codec mapping provider.
     *
     * @param entries custom message codec mappings
     */
    public PasswordAuthenticationMessages(MessageCodec.Entry... entries) {
        Preconditions.checkNotNull(entries);
        this.entries = entries;
    }

    @Override
    public MessageCodec setup(MessageCodec codec) {
        // Applies the held entries on every call and returns whatever codec.set returns.
        return codec.set(entries);
    }
}
