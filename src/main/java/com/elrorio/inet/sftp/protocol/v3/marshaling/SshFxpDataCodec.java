/*
 * Encodes the SFTP v3 data response as a uint32 request id followed by the payload as a
 * length-prefixed string, reading and writing in the same order.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpData;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpDataCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // Java evaluates arguments left to right, so the request id is read before the payload.
        return new SshFxpData(Uint32Codec.readValue(stream), StringCodec.readValue(stream));
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // The cast limits this codec to SshFxpData; any other message type makes it throw
        // ClassCastException.
        SshFxpData data = (SshFxpData) message;
        Uint32Codec.writeValue(data.id, stream);
        StringCodec.writeValue(data.data, stream);
    }
}
