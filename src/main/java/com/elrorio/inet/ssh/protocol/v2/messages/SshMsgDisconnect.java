/*
 * Carries a disconnect notice as a reason code, a description and a language tag, and routes
 * itself to SshMsgDisconnect.Handler. accept hands this message and the caller's writer straight
 * to handle, and handlerClass names that interface. Both strings must be non-null, while the
 * reason code is any int, either passed directly or taken from a DisconnectReason.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;
import com.elrorio.inet.ssh.protocol.messages.Message.HandlerBase;

public class SshMsgDisconnect extends Message<SshMsgDisconnect.Handler> {

  public final int reasonCode;

  public final String description;

  public final String languageTag;

  private static final String[] STRINGS;

  // Decodes the strings used by toString() with a repeating XOR key
  static {
    int[] key = {8, 76, 19, 120, 20};
    String[] encoded = {"", "", ""};
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        // Each character is XORed with the key entry at its index modulo 5, so five key values
        // cover strings of any length; each result is interned before it is stored in STRINGS.
        chars[i] = (char) (chars[i] ^ key[i % 5]);
      }
      decoded[index] = new String(chars).intern();
    }
    STRINGS = decoded;
  }

  /**
   * reasonCode is stored before the checks, but a null description or languageTag stops
   * construction at Preconditions.checkNotNull, so no object with a null string is returned.
   */
  public SshMsgDisconnect(int reasonCode, String description, String languageTag) {
    this.reasonCode = reasonCode;
    Preconditions.checkNotNull(description);
    this.description = description;
    Preconditions.checkNotNull(languageTag);
    this.languageTag = languageTag;
  }

  public SshMsgDisconnect(DisconnectReason reasonCode, String description, String languageTag) {
    // Delegates to the int constructor with the constant's code field, so both paths run the same
    // null checks.
    this(reasonCode.code, description, languageTag);
  }

  @Override
  public Class handlerClass() {
    return SshMsgDisconnect.Handler.class;
  }

  @Override
  public void accept(SshMsgDisconnect.Handler handler, MessageWriter<Message> messageWriter) {
    handler.handle(this, messageWriter);
  }

  @Override
  public String toString() {
    // STRINGS is read in the order 2, 0, 1, each entry placed ahead of one field, so reordering
    // the array changes where each piece lands.
    return new StringBuilder().append(STRINGS[2]).append(reasonCode).append(STRINGS[0]).append(description).append('\'').append(STRINGS[1]).append(languageTag).append('\'').append('}').toString();
  }

    public interface Handler extends Message.HandlerBase {
      void handle(SshMsgDisconnect disconnect, MessageWriter<Message> messageWriter);
    }
}
