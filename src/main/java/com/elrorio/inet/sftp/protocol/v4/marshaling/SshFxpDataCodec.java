/*
 * Reads and writes the data response as a 32-bit request id followed by the payload bytes, which
 * StringCodec reads and writes in the same order.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpData;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpDataCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        byte[] data = StringCodec.readValue(in);
        return new SshFxpData(id, data);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // The cast fails with ClassCastException for anything but SshFxpData; the id is written
        // before the payload to match read.
        SshFxpData data = (SshFxpData) message;
        Uint32Codec.writeValue(data.id, out);
        StringCodec.writeValue(data.data, out);
    }
}
