/*
 * Carries a single int n and dispatches to the top-level SshMsgKexDhGexRequestOld$Handler, passing
 * this message and the writer to handle; handlerClass returns that interface.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgKexDhGexRequestOld extends Message<SshMsgKexDhGexRequestOld$Handler> {

  public final int n;

  private static final String STRING;

  // Decodes the string used by toString() with a repeating XOR key
  static {
    int[] key = {106, 117, 72, 119, 84};
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ key[i % 5]);
    }
    STRING = new String(chars).intern();
  }

  /**
   * n is stored as given, with no range check.
   */
  public SshMsgKexDhGexRequestOld(int n) {
    this.n = n;
  }

  @Override
  public Class handlerClass() {
    return SshMsgKexDhGexRequestOld$Handler.class;
  }

  @Override
  public void accept(SshMsgKexDhGexRequestOld$Handler handler, MessageWriter<Message> messageWriter) {
    handler.handle(this, messageWriter);
  }

  @Override
  public String toString() {
    // Prints n in decimal between the decoded string and a closing brace, so an n of 2048 shows as
    // 2048.
    return STRING + n +
      '}';
  }
}
