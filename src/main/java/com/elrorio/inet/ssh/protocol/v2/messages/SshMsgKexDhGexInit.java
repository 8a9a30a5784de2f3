/*
 * Carries a single non-null BigInteger e and dispatches to the top-level
 * SshMsgKexDhGexInit$Handler, whose handle receives this message and the writer; handlerClass
 * returns that interface.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

import java.math.BigInteger;

public class SshMsgKexDhGexInit extends Message<SshMsgKexDhGexInit$Handler> {

  public final BigInteger e;

  private static final String STRING;

  // Decodes the string used by toString() with a repeating XOR key
  static {
    int[] key = {121, 39, 59, 13, 113};
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ key[i % 5]);
    }
    STRING = new String(chars).intern();
  }

  public SshMsgKexDhGexInit(BigInteger e) {
    Preconditions.checkNotNull(e);
    this.e = e;
  }

  @Override
  public Class handlerClass() {
    return SshMsgKexDhGexInit$Handler.class;
  }

  @Override
  public void accept(SshMsgKexDhGexInit$Handler handler, MessageWriter<Message> messageWriter) {
    handler.handle(this, messageWriter);
  }

  @Override
  public String toString() {
    // e is printed in decimal through BigInteger.toString, between the single decoded string and a
    // closing brace.
    return STRING + e +
      '}';
  }
}
