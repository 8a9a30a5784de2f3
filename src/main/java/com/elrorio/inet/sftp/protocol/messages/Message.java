/*
 * Root of SFTP protocol messages. It is generic in its handler type, so each message's accept
 * passes the message to its own handler interface along with a MessageWriter. It also declares
 * static int fields shared across the package.
 */
package com.elrorio.inet.sftp.protocol.messages;

import com.elrorio.util.address.channel.MessageWriter;

public abstract class Message<H extends Message.HandlerBase> {
    public static int state;
    public static int counter;
    public static int flag;
    public static int mode;
    public static int variant;

    public abstract void accept(H h, MessageWriter<Message> msgWriter);

    /**
     * Sftp protocol message handler base interface.
     */
    public interface HandlerBase {
    }
}
