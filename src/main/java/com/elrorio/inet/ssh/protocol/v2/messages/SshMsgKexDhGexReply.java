/*
 * Carries a host PublicKey, a BigInteger f and a Signature, all required non-null, plus an
 * optional raw host key blob. accept passes this message and the writer to
 * SshMsgKexDhGexReply$Handler.handle, and handlerClass names that interface.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Arrays;

public class SshMsgKexDhGexReply extends Message<SshMsgKexDhGexReply$Handler> {

  public final PublicKey hostKey;

  public final BigInteger f;

  public final Signature signature;

  /**
   * Not final and not set by the constructor, so it stays null until assigned elsewhere;
   * Arrays.toString then prints null.
   */
  public byte[] hostKeyBlob;

  private static final String[] STRINGS;

  // Decodes the strings used by toString() with a repeating XOR key
  static {
    int[] key = {98, 125, 19, 60, 103};
    String[] encoded = {"", "", "", ""};
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        chars[i] = (char) (chars[i] ^ key[i % 5]);
      }
      decoded[index] = new String(chars).intern();
    }
    STRINGS = decoded;
  }

  /**
   * Each argument passes a null check before it is stored; hostKeyBlob is not a parameter.
   */
  public SshMsgKexDhGexReply(PublicKey hostKey, BigInteger f, Signature signature) {
    Preconditions.checkNotNull(hostKey);
    this.hostKey = hostKey;
    Preconditions.checkNotNull(f);
    this.f = f;
    Preconditions.checkNotNull(signature);
    this.signature = signature;
  }

  @Override
  public Class handlerClass() {
    return SshMsgKexDhGexReply$Handler.class;
  }

  @Override
  public void accept(SshMsgKexDhGexReply$Handler handler, MessageWriter<Message> messageWriter) {
    handler.handle(this, messageWriter);
  }

  @Override
  public String toString() {
    // hostKey and signature print through their own toString methods; STRINGS entries run 0 to 3
    // in order, one ahead of each field.
    return STRINGS[0] + hostKey +
      STRINGS[1] + f +
      STRINGS[2] + signature +
      STRINGS[3] + Arrays.toString(hostKeyBlob) +
      '}';
  }
}
