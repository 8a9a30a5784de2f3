/*
 * Encodes and decodes the init message: a uint32 version, then name/value extension pairs read
 * until the stream reports no bytes available. The shared static flag
 * FileAttributesCodec.alternateFormat limits the pairs. When it is set, writing stops after the
 * first entry and reading returns before storing any.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpInit;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class SshFxpInitCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int v = Uint32Codec.readValue(in);
        Map<String, String> ext = readExtensionData(in);
        return new SshFxpInit(v, ext);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpInit i = (SshFxpInit) message;
        Uint32Codec.writeValue(i.version, out);
        writeExtensionData(i.extensionData, out);
    }

    private Map<String, String> readExtensionData(InputStream in) throws IOException {
        // Insertion order keeps the pairs in wire order; a repeated name keeps its last value.
        Map<String, String> ext = new LinkedHashMap<String, String>();
        // Relies on available() reaching zero at the end of the message, so the stream must be
        // bounded to this message alone.
        while (in.available() > 0) {
            String n = StringCodec.readUtf8Value(in);
            String v = StringCodec.readUtf8Value(in);
            // Checked after both strings are consumed, so with the flag set one pair is read and
            // dropped and the map comes back empty.
            if (FileAttributesCodec.alternateFormat) {
                return ext;
            }
            ext.put(n, v);
            if (FileAttributesCodec.alternateFormat) {
                break;
            }
        }
        return ext;
    }

    private void writeExtensionData(Map<String, String> ext, OutputStream out) throws IOException {
        for (Map.Entry<String, String> entry : ext.entrySet()) {
            StringCodec.writeUtf8Value(entry.getKey(), out);
            StringCodec.writeUtf8Value(entry.getValue(), out);
            // Checked after the pair is written, so with the flag set exactly one pair goes out,
            // or none when the map is empty.
            if (FileAttributesCodec.alternateFormat) {
                break;
            }
        }
    }
}
