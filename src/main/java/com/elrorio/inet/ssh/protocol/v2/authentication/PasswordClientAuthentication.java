package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPassword;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Preconditions;

/**
 * <code>password</code> SSH client authentication.
 *
 * @see #defaultAuthentication(String, String)
 */
public class PasswordClientAuthentication extends AbstractClientAuthentication {

    private final String username;
    private final String password;

    /**
     * Create <code>password</code> client authentication instance for specified user using {@link PasswordAuthenticationMessages default messages} defined in this library.
     *
     * @param username authenticating user
     * @param password password to send
     * @return client authentication
     */
    public static PasswordClientAuthentication defaultAuthentication(String username, String password) {
        return new PasswordClientAuthentication(PasswordAuthenticationMessages.defaultMessages(), username, password);
    }

    /**
     * Create <code>password</code> client authentication instance for specified user.
     * <br><br>
     * Codec entry provider specifies message codecs, supported by authentication.
     *
     * @param codecEntryProvider codec entry provider
     * @param username           authenticating user
     * @param password           password to send
     */
    public PasswordClientAuthentication(MessageCodec.EntryProvider codecEntryProvider, String username, String password) {
        super(codecEntryProvider);
        Preconditions.checkNotNull(username);
        this.username = username;
        Preconditions.checkNotNull(password);
        this.password = password;
    }

    @Override
    public void applyTo(TransportConnection connection, String serviceName) throws Exception {
        init(connection);
        sendRequest(connection, serviceName);
    }

    @Override
    public String toString() {
        return strings[3] + username + '\'' + strings[2] + strings[1] + banner + '\'' + strings[0] + bannerLanguageTag + '\'' + '}';
    }

    @Override
    protected void init(TransportConnection connection) {
        super.init(connection);
        codecEntryProvider.setup(connection.session().messageCodec);
    }

    private void sendRequest(TransportConnection connection, String serviceName) throws Exception {
        connection.write(new SshMsgUserAuthRequestPassword(username, serviceName, password));
        assertSuccess(receive(connection));
    }

    private static final String[] strings;

    // XOR-decoded string table
    static {
        String[] x = new String[]{
                "",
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
                        key = 0x0f;
                        break;
                    case 1:
                        key = 0x60;
                        break;
                    case 2:
                        key = 0x1c;
                        break;
                    case 3:
                        key = 0x2f;
                        break;
                    default:
                        key = 0x2c;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            x[i] = new String(chars).intern();
        }
        strings = x;
    }
}
