/*
 * Performs the SSH "none" user-authentication method. applyTo runs the parent's init, then
 * registers this method's codecs on the session's message codec, and only then writes a none
 * request carrying the username and service name. The reply is read through the parent's receive
 * and handed to assertSuccess, which decides whether the attempt failed. Keeping init before
 * sendRequest puts the codec mappings in place before the request is written.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Preconditions;

/**
 * <code>none</code> SSH client authentication.
 *
 * @see #defaultAuthentication(String)
 */
public class NoneClientAuthentication extends AbstractClientAuthentication {

    /**
     * Never null, as checked in the constructor.
     */
    private final String username;

    /**
     * Create <code>none</code> client authentication instance using default codecs.
     *
     * @param username authenticating user
     * @return client authentication
     */
    public static NoneClientAuthentication defaultAuthentication(String username) {
        // Reuses the password-method defaults, which also map the none request type.
        return new NoneClientAuthentication(PasswordAuthenticationMessages.defaultMessages(), username);
    }

    /**
     * Create <code>none</code> client authentication instance.<br/><br/>
     * Codec entry provider specifies message codecs that are required for successful authentication using this method.
     *
     * @param codecEntryProvider codec entry provider
     * @param username           authenticating user
     */
    public NoneClientAuthentication(MessageCodec.EntryProvider codecEntryProvider, String username) {
        super(codecEntryProvider);
        Preconditions.checkNotNull(username);
        this.username = username;
    }

    @Override
    public void applyTo(TransportConnection connection, String serviceName) throws Exception {
        // Must run before sendRequest so that the session codec is configured first.
        init(connection);
        sendRequest(connection, serviceName);
    }

    @Override
    public String toString() {
        // Reports the inherited banner fields along with the username.
        return strings[1] + username + '\'' + strings[2] + banner + '\'' + strings[0] + bannerLanguageTag + '\'' + '}';
    }

    @Override
    protected void init(TransportConnection connection) {
        super.init(connection);
        // Mutates the shared session codec on every init, adding the provider's entries.
        codecEntryProvider.setup(connection.session().messageCodec);
    }

    private void sendRequest(TransportConnection connection, String serviceName) throws Exception {
        connection.write(new SshMsgUserAuthRequestNone(username, serviceName));
        // Exactly one reply is read per request. Whether it counts as success is left to
        // assertSuccess.
        assertSuccess(receive(connection));
    }

    private static final String[] strings;

    // XOR-decoded string table
    static {
        // Same per-index XOR decoding with its own five keys. toString uses all three slots.
        String[] x = new String[]{
                "",
                "",
                "",
        };
        for (int i = 0; i < x.length; i++) {
            char[] chars = x[i].toCharArray();
            for (int j = 0, len = chars.length; j < len; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 0x60;
                        break;
                    case 1:
                        key = 0x54;
                        break;
                    case 2:
                        key = 0x0e;
                        break;
                    case 3:
                        key = 0x31;
                        break;
                    default:
                        key = 0x5b;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            x[i] = new String(chars).intern();
        }
        strings = x;
    }
}
