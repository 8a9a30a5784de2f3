/*
 * Runs the client side of SSH Diffie-Hellman group exchange, where the server picks the group. The
 * client sends its minimum, preferred and maximum bit sizes, reads back p and g, generates its key
 * pair in that group and sends its public value. It then checks the reply's host key and derives
 * the shared secret modulo the server's p. The transcript hash includes the requested sizes and
 * the group, and the server signature is checked over it. Sizes are fixed per instance and
 * validated at construction.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.digest.MessageDigestAdapter;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexGroup;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexReply;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequest;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageChannel;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

public class DiffieHellmanGroupClientKeyExchange extends DiffieHellmanGroupKeyExchange implements ClientKeyExchange {

  /**
   * Entries 0 to 4 label toString fields; entry 5 is the message for a failed size check.
   */
  private static final String[] STRINGS = {
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode("")
  };

  /**
   * Defaults are the bit lengths of the fixed groups' primes: group 1 as minimum, group 14 as
   * preferred and group 18 as maximum.
   */
  public static final int DEFAULT_MIN = DiffieHellmanGroup.GROUP_1.p.bitLength();
  public static final int DEFAULT_N = DiffieHellmanGroup.GROUP_14.p.bitLength();
  public static final int DEFAULT_MAX = DiffieHellmanGroup.GROUP_18.p.bitLength();

  /**
   * Hard bounds that the constructor enforces on any requested sizes.
   */
  private static final int MIN_BITS = 1024;
  private static final int MAX_BITS = 8192;

  /**
   * provider2 is the provider name; the first argument supplies the message codec entries.
   */
  public static DiffieHellmanGroupClientKeyExchange defaultExchange(MessageCodec.EntryProvider provider, String hashAlgo, String provider2) {
    return new DiffieHellmanGroupClientKeyExchange(provider, hashAlgo, provider2, DEFAULT_MIN, DEFAULT_N, DEFAULT_MAX);
  }

  public static DiffieHellmanGroupClientKeyExchange defaultExchange(String hashAlgo, String providerName) {
    return defaultExchange(DiffieHellmanKeyGroupExchangeMessages.defaultMessages(), hashAlgo, providerName);
  }

  private final int minBits;
  private final int preferredBits;
  private final int maxBits;

  /**
   * Requires 1024 <= minBits <= preferredBits <= maxBits <= 8192. For example, 1024, 2048, 8192
   * passes, while 2048, 1024, 4096 fails the check.
   */
  public DiffieHellmanGroupClientKeyExchange(MessageCodec.EntryProvider provider, String hashAlgo, String providerName, int minBits, int preferredBits, int maxBits) {
    super(provider, hashAlgo, providerName);
    Preconditions.checkArgument(
      MIN_BITS <= minBits
        && minBits <= preferredBits
        && preferredBits <= maxBits
        && maxBits <= MAX_BITS
      , STRINGS[5]);
    this.minBits = minBits;
    this.preferredBits = preferredBits;
    this.maxBits = maxBits;
  }

  @Override
  public KeyExchangeResult exchangeKeys(MessageChannel<Message> channel, ClientSession session, HostKeyVerificationService hostKeyVerificationService) throws Exception {
    codecEntryProvider.setup(session.messageCodec);

    // These three sizes are hashed later, so they must match what is sent here.
    channel.write(new SshMsgKexDhGexRequest(minBits, preferredBits, maxBits));
    SshMsgKexDhGexGroup kexDhGexGroup = (SshMsgKexDhGexGroup) channel.read();

    // Keys are made in the server's chosen group, not a local one.
    KeyPair keyPair = generateKeyPair(kexDhGexGroup.p, kexDhGexGroup.g);

    PrivateKey privateKey = keyPair.getPrivate();
    BigInteger clientRandomNumber = ((DHPrivateKey) privateKey).getX();

    PublicKey publicKey = keyPair.getPublic();
    BigInteger clientExchangeValue = ((DHPublicKey) publicKey).getY();

    channel.write(new SshMsgKexDhGexInit(clientExchangeValue));

    SshMsgKexDhGexReply kexDhGexReply = (SshMsgKexDhGexReply) channel.read();

    hostKeyVerificationService.assertKeyValid(channel.remoteAddress().inetAddress(), kexDhGexReply.hostKey);

    // The server's p is passed because no fixed group applies here.
    byte[] sharedSecret = computeSharedSecret(clientRandomNumber, kexDhGexReply.f, kexDhGexGroup.p);

    MessageDigestAdapter hash = createHash();
    // Order matters: the server signs the hash of the same fields in the same sequence, with the
    // sizes, p and g placed between the host key and the public values.
    byte[] exchangeHash = exchangeHashFor(hash,
      session.clientIdentificationString,
      session.serverIdentificationString,
      session.clientKexInitMessage,
      session.serverKexInitMessage,
      kexDhGexReply.hostKeyBlob,
      minBits,
      preferredBits,
      maxBits,
      kexDhGexGroup.p,
      kexDhGexGroup.g,
      clientExchangeValue,
      kexDhGexReply.f,
      sharedSecret);

    verifySignature(exchangeHash, kexDhGexReply.hostKey, kexDhGexReply.signature);

    return new KeyExchangeResult(hash, sharedSecret, exchangeHash, kexDhGexReply.hostKey);
  }

  @Override
  public String toString() {
    // hashAlgorithm and provider come from the superclass.
    return STRINGS[1] + hashAlgorithm + '\''
      + STRINGS[3] + provider + '\''
      + STRINGS[0] + minBits
      + STRINGS[2] + preferredBits
      + STRINGS[4] + maxBits
      + '}';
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
          key = 113;
          break;
        case 1:
          key = 84;
          break;
        case 2:
          key = 116;
          break;
        case 3:
          key = 94;
          break;
        default:
          key = 73;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
