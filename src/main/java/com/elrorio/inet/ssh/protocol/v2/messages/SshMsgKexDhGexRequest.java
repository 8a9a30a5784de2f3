/*
 * Carries three int sizes named min, n and max and dispatches to the top-level
 * SshMsgKexDhGexRequest$Handler, whose handle receives this message and the writer; handlerClass
 * returns that interface.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgKexDhGexRequest extends Message<SshMsgKexDhGexRequest$Handler> {

  public final int min;

  public final int n;

  public final int max;

  private static final String[] STRINGS;

  // Decodes the strings used by toString() with a repeating XOR key
  static {
    int[] key = {94, 51, 26, 37, 45};
    String[] encoded = {"", "", ""};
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
   * The three values are stored as given; nothing here checks that min ≤ n ≤ max or that any of
   * them is positive.
   */
  public SshMsgKexDhGexRequest(int min, int n, int max) {
    this.min = min;
    this.n = n;
    this.max = max;
  }

  @Override
  public Class handlerClass() {
    return SshMsgKexDhGexRequest$Handler.class;
  }

  @Override
  public void accept(SshMsgKexDhGexRequest$Handler handler, MessageWriter<Message> messageWriter) {
    handler.handle(this, messageWriter);
  }

  @Override
  public String toString() {
    // The index order is 0, 2, 1: STRINGS[2] precedes n and STRINGS[1] precedes max, so the array
    // order differs from the print order.
    return STRINGS[0] + min +
      STRINGS[2] + n +
      STRINGS[1] + max +
      '}';
  }
}
