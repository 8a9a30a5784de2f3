/*
 * Wraps the payload of an ignore message as a byte array and dispatches itself to
 * SshMsgIgnore.Handler through accept, passing the writer along unchanged; handlerClass reports
 * that interface.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;
import com.elrorio.inet.ssh.protocol.messages.Message.HandlerBase;

public class SshMsgIgnore extends Message<SshMsgIgnore.Handler> {

  public final byte[] data;

  private static final String STRING;

  // Decodes the string used by toString() with a repeating XOR key
  static {
    int[] key = {36, 68, 58, 87, 126};
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ key[i % 5]);
    }
    STRING = new String(chars).intern();
  }

  public SshMsgIgnore(byte[] data) {
    Preconditions.checkNotNull(data);
    // The array is kept as passed, not copied.
    this.data = data;
  }

  @Override
  public Class handlerClass() {
    return SshMsgIgnore.Handler.class;
  }

  @Override
  public void accept(SshMsgIgnore.Handler handler, MessageWriter<Message> writer) {
    handler.handle(this, writer);
  }

  @Override
  public String toString() {
    // Only the payload length is printed, never its contents, so a 16-byte payload appears as 16
    // followed by the closing brace.
    return STRING + data.length +
      '}';
  }

    public interface Handler extends Message.HandlerBase {

      void handle(SshMsgIgnore request, MessageWriter<Message> writer);
    }
}
