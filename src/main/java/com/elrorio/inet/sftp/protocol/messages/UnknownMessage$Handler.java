/*
 * Handler for messages whose code had no registered codec; UnknownMessage.accept calls handle with
 * itself and the writer.
 */
package com.elrorio.inet.sftp.protocol.messages;

import com.elrorio.util.address.channel.MessageWriter;

public interface UnknownMessage$Handler extends Message.HandlerBase {
    void handle(UnknownMessage msg, MessageWriter<Message> msgWriter);
}
