/*
 * Runs client-side public-key user authentication over a TransportConnection. applyTo first
 * registers message entries on the session codec. It then sends an unsigned request carrying the
 * public key and requires a public-key OK reply. Only after that does it send a signed request,
 * whose signature SignatureService computes over the session id. The final reply goes to
 * assertSuccess, and any other answer to the first request ends with InvalidCredentialsException
 * before anything is signed. defaultAuthentication supplies
 * PublicKeyAuthenticationMessages.defaultMessages as the entry provider.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPkOk;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKey;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKeySignature;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Preconditions;

import java.security.KeyPair;

public class PublicKeyClientAuthentication extends AbstractClientAuthentication {

    /**
     * Label fragments for toString, placed in order before the username, the key pair, the banner
     * and the banner language tag.
     */
    private static final String[] STRINGS = {decode(""), decode(""), decode(""), decode("")};

    /**
     * One instance is shared by every authentication object; it holds only final fields set at
     * construction.
     */
    private static final SignatureService signatureService = SignatureService.defaultService();

    public static PublicKeyClientAuthentication defaultAuthentication(String username, KeyPair keyPair) {
        return new PublicKeyClientAuthentication(PublicKeyAuthenticationMessages.defaultMessages(), username, keyPair);
    }

    private final String username;
    private final KeyPair keyPair;

    /**
     * Null username or key pair is rejected up front by Preconditions.checkNotNull, before any
     * connection is touched.
     */
    public PublicKeyClientAuthentication(MessageCodec.EntryProvider entryProvider, String username, KeyPair keyPair) {
        super(entryProvider);
        Preconditions.checkNotNull(username);
        this.username = username;
        Preconditions.checkNotNull(keyPair);
        this.keyPair = keyPair;
    }

    @Override
    public void applyTo(TransportConnection connection, String serviceName) throws Exception {
        // Must run before any write, so the replies read in the next two steps are decoded with
        // this provider's entries.
        init(connection);
        sendPublicKeyRequest(connection, serviceName);
        // Reached only when the server accepted the unsigned key offer, so no signature is
        // computed for a key the server would reject.
        sendSignedRequest(connection, serviceName);
    }

    @Override
    public String toString() {
        int flag = AbstractClientAuthentication.flag;
        String result = STRINGS[0] + username + '\'' +
               STRINGS[1] + keyPair +
               STRINGS[2] + banner + '\'' +
               STRINGS[3] + bannerLanguageTag + '\'' +
               '}';
        if (flag != 0) {
            int counter = Message.counter;
            counter++;
            Message.counter = counter;
        }
        return result;
    }

    @Override
    protected void init(TransportConnection connection) {
        // Base initialisation runs first, and the provider's entries are then set on the session's
        // message codec.
        super.init(connection);
        codecEntryProvider.setup(connection.session().messageCodec);
    }

    private void sendPublicKeyRequest(TransportConnection connection, String serviceName) throws Exception {
        // The algorithm name comes from the public key's algorithm through KeyType.nameOf; this
        // first request carries no signature.
        connection.write(new SshMsgUserAuthRequestPublicKey(username, serviceName, KeyType.nameOf(keyPair.getPublic().getAlgorithm()), keyPair.getPublic()));
        final com.elrorio.inet.ssh.protocol.messages.Message message = receive(connection);
        requirePkOk(message);
    }

    private void sendSignedRequest(TransportConnection connection, String serviceName) throws Exception {
        // The signed bytes include the connection's session id, so the signature only verifies for
        // this session.
        final Signature signature = signatureService.signatureFor(connection.session().sessionId, username, serviceName, keyPair);
        // Repeats the name, service, algorithm and key of the query exactly and adds the
        // signature; these must match what SignatureService signed.
        connection.write(new SshMsgUserAuthRequestPublicKeySignature(username, serviceName, KeyType.nameOf(keyPair.getPublic().getAlgorithm()), keyPair.getPublic(), signature));
        final com.elrorio.inet.ssh.protocol.messages.Message message = receive(connection);
        assertSuccess(message);
    }

    private void requirePkOk(com.elrorio.inet.ssh.protocol.messages.Message message)
            throws ClientAuthentication.InvalidCredentialsException {
        // Any reply other than a public-key OK, including a failure message, is treated as
        // rejected credentials.
        if (!(message instanceof SshMsgUserAuthPkOk)) {
            throw new ClientAuthentication.InvalidCredentialsException();
        }
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String value) {
        // Uses a copy of the input's characters, so the argument is not modified.
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // The key repeats every five positions; for example, index 8 gives 8 % 5 = 3 and key
            // 48.
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 40;
                    break;
            }
            // XOR with the same key undoes itself, so encoding and decoding use this one loop.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal results are one shared String instance.
        return new String(chars).intern();
    }
}
