/*
 * Holds a global request by name, reply flag and raw payload bytes, with no structure imposed on
 * the payload. accept forwards this message and the given writer to
 * SshMsgGlobalRequestUnknown.Handler.handle, and handlerClass names that interface. wantReply is
 * held by the SshMsgGlobalRequest superclass.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

import java.util.Arrays;
import com.elrorio.inet.ssh.protocol.messages.Message.HandlerBase;

public class SshMsgGlobalRequestUnknown extends SshMsgGlobalRequest<SshMsgGlobalRequestUnknown.Handler> {

  public final String requestName;

  /**
   * Stored by reference as passed to the constructor, so later changes to the caller's array show
   * up here and in toString.
   */
  public final byte[] data;

  private static final String[] STRINGS;

  // Decodes the strings used by toString() with a repeating XOR key
  static {
    int[] key = {106, 61, 117, 119, 71};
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
   * super(wantReply) runs first as Java requires; requestName and data then each pass a null check
   * before assignment.
   */
  public SshMsgGlobalRequestUnknown(String requestName, boolean wantReply, byte[] data) {
    super(wantReply);
    Preconditions.checkNotNull(requestName);
    this.requestName = requestName;
    Preconditions.checkNotNull(data);
    this.data = data;
  }

  @Override
  public Class handlerClass() {
    return SshMsgGlobalRequestUnknown.Handler.class;
  }

  @Override
  public void accept(SshMsgGlobalRequestUnknown.Handler handler, MessageWriter<Message> writer) {
    handler.handle(this, writer);
  }

  @Override
  public String toString() {
    // STRINGS entries go in the order 1, 0, 2; data prints every byte through Arrays.toString, so
    // a payload of bytes 1 and 2 shows as [1, 2].
    return STRINGS[1] + requestName + '\'' +
      STRINGS[0] + wantReply +
      STRINGS[2] + Arrays.toString(data) +
      '}';
  }

    public interface Handler extends Message.HandlerBase {

      void handle(SshMsgGlobalRequestUnknown request, MessageWriter<Message> writer);
    }
}
