package com.elrorio.inet.sftp.protocol.messages;

import com.elrorio.util.address.channel.MessageWriter;

public abstract class Message<H extends Message$HandlerBase> {
    public static int state;

    public abstract void accept(H h, MessageWriter<Message> msgWriter);
}
