/*
 * Carries the BigInteger values p and g, both required non-null, and dispatches to
 * SshMsgKexDhGexGroup$Handler, a top-level interface rather than a nested one. accept hands this
 * message and the writer to handle, and handlerClass names the same interface.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

import java.math.BigInteger;

public class SshMsgKexDhGexGroup extends Message<SshMsgKexDhGexGroup$Handler> {

  public final BigInteger p;

  public final BigInteger g;

  private static final String[] STRINGS;

  // Decodes the strings used by toString() with a repeating XOR key
  static {
    int[] key = {68, 5, 82, 110, 59};
    String[] encoded = {"", ""};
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

  public SshMsgKexDhGexGroup(BigInteger p, BigInteger g) {
    Preconditions.checkNotNull(p);
    this.p = p;
    Preconditions.checkNotNull(g);
    this.g = g;
  }

  @Override
  public Class handlerClass() {
    return SshMsgKexDhGexGroup$Handler.class;
  }

  @Override
  public void accept(SshMsgKexDhGexGroup$Handler handler, MessageWriter<Message> messageWriter) {
    handler.handle(this, messageWriter);
  }

  @Override
  public String toString() {
    // STRINGS[1] goes before p and STRINGS[0] before g; BigInteger prints in decimal, so a p of 23
    // appears as 23.
    return STRINGS[1] + p +
      STRINGS[0] + g +
      '}';
  }
}
