/*
 * Joins two one-way codecs into one. read is delegated to the first codec and write to the second,
 * and each write is flushed.
 */
package com.elrorio.inet.auth.codec;

import com.elrorio.inet.auth.http.connect.messages.CommandMessage;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CompositeCodec implements Codec<CommandMessage> {

    private final Codec<CommandMessage> first;
    private final Codec<CommandMessage> second;
    public static boolean enabled;

    public CompositeCodec(Codec<CommandMessage> first, Codec<CommandMessage> second) {
        Preconditions.checkNotNull(first);
        this.first = first;
        Preconditions.checkNotNull(second);
        this.second = second;
    }

    @Override
    public CommandMessage read(InputStream in) throws IOException {
        return first.read(in);
    }

    @Override
    public void write(CommandMessage message, OutputStream out) throws IOException {
        second.write(message, out);
        // Flushing here means writers such as CredentialWriter, which do not flush, still get
        // their bytes out before the caller goes on to read a reply.
        out.flush();
    }

}
