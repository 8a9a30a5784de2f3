/*
 * Runs the client side of SSH Diffie-Hellman key exchange over one fixed group. exchangeKeys sets
 * up the session codec and sends the client public value. It then reads the server reply, checks
 * the host key and derives the shared secret. Finally it hashes the session transcript and checks
 * the server signature over that hash before returning the result. The factories wire in group 1
 * or group 14 parameters, while key generation, the secret and the hash come from
 * DiffieHellmanKeyExchange.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.digest.MessageDigestAdapter;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhReply;
import com.elrorio.util.address.channel.MessageChannel;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

public class DiffieHellmanClientKeyExchange extends DiffieHellmanKeyExchange implements ClientKeyExchange {

  /**
   * This provider name is passed only for group 14; group 1 passes null instead.
   */
  private static final String TEXT = decode("");

  public static DiffieHellmanClientKeyExchange group1(MessageCodec.EntryProvider provider) {
    return new DiffieHellmanClientKeyExchange(provider,
      DiffieHellmanGroup.GROUP_1.p,
      DiffieHellmanGroup.GROUP_1.g,
      null);
  }

  public static DiffieHellmanClientKeyExchange group1() {
    return group1(DiffieHellmanKeyExchangeMessages.defaultMessages());
  }

  public static DiffieHellmanClientKeyExchange group14(MessageCodec.EntryProvider provider) {
    return new DiffieHellmanClientKeyExchange(provider,
      DiffieHellmanGroup.GROUP_14.p,
      DiffieHellmanGroup.GROUP_14.g,
      TEXT);
  }

  public static DiffieHellmanClientKeyExchange group14() {
    return group14(DiffieHellmanKeyExchangeMessages.defaultMessages());
  }

  public DiffieHellmanClientKeyExchange(MessageCodec.EntryProvider provider, BigInteger p, BigInteger g, String providerName) {
    super(provider, p, g, providerName);
  }

  @Override
  public KeyExchangeResult exchangeKeys(MessageChannel<Message> channel, ClientSession session, HostKeyVerificationService hostKeyVerificationService) throws Exception {
    // Runs before any write or read, so the session codec is set up with this exchange's message
    // entries first.
    codecEntryProvider.setup(session.messageCodec);

    KeyPair keyPair = generateKeyPair();

    PrivateKey privateKey = keyPair.getPrivate();
    // x stays local and feeds only computeSharedSecret; y is the value sent to the server.
    BigInteger clientRandomNumber = ((DHPrivateKey) privateKey).getX();

    PublicKey publicKey = keyPair.getPublic();
    BigInteger clientExchangeValue = ((DHPublicKey) publicKey).getY();

    channel.write(new SshMsgKexDhInit(clientExchangeValue));

    // Any other message type arriving here ends the exchange with a ClassCastException.
    SshMsgKexDhReply kexDhReply = (SshMsgKexDhReply) channel.read();
    // The host key is checked before any secret is derived, so a rejected key stops the exchange
    // early.
    hostKeyVerificationService.assertKeyValid(channel.remoteAddress().inetAddress(), kexDhReply.hostKey);

    byte[] sharedSecret = computeSharedSecret(clientRandomNumber, kexDhReply.f);

    MessageDigestAdapter hash = createHash();
    // Fields go into the hash in this fixed order. The server's signature covers the same
    // sequence, so reordering them breaks verification.
    byte[] exchangeHash = exchangeHashFor(hash,
      session.clientIdentificationString,
      session.serverIdentificationString,
      session.clientKexInitMessage,
      session.serverKexInitMessage,
      kexDhReply.hostKeyBlob,
      clientExchangeValue,
      kexDhReply.f,
      sharedSecret);

    verifySignature(exchangeHash, kexDhReply.hostKey, kexDhReply.signature);

    // Reached only if verifySignature returns normally.
    return new KeyExchangeResult(hash, sharedSecret, exchangeHash, kexDhReply.hostKey);
  }

  protected void verifySignature(byte[] exchangeHash, PublicKey hostKey, Signature signature) throws Exception {
    SIGNER.assertSignatureValid(exchangeHash, hostKey, signature);
  }

  // Decodes an XOR-masked string literal.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 72;
          break;
        case 1:
          key = 53;
          break;
        case 2:
          key = 80;
          break;
        case 3:
          key = 84;
          break;
        default:
          key = 90;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
