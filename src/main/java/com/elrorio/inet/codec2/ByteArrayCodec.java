/*
 * Codec for a small array of byte values. The frame is a version byte of 5, a count byte, then one
 * byte per value, each read back as 0..255. Both read and write snapshot the shared
 * AbstractCodec5.debug flag once at entry. After building a packet, read may change that flag when
 * Message.counter is nonzero.
 */
package com.elrorio.inet.codec2;

import com.elrorio.inet.value.ByteArrayPacket;
import com.elrorio.inet.value.Packet;
import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayCodec extends AbstractCodec5 {

    @Override
    public Packet read(InputStream in) throws IOException {
        boolean debug = AbstractCodec5.debug;
        // The version must be checked before the count byte, because the check consumes the first
        // byte of the frame.
        checkVersion(ByteCodec.readByte(in) & 0xff);
        // The masked count is 0..255, so a count byte of 0 gives an empty array and no further
        // bytes are read.
        int[] value = new int[ByteCodec.readByte(in) & 0xff];
        for( int i=0; i<value.length; i++ ) {
            value[i] = ByteCodec.readByte(in) & 0xff;
            if( debug ) break;
        }
        ByteArrayPacket packet = new ByteArrayPacket(value);
        if( Message.counter != 0 ) {
            AbstractCodec5.debug = !debug;
        }
        return packet;
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        boolean debug = AbstractCodec5.debug;
        ByteArrayPacket byteArrayPacket = (ByteArrayPacket) packet;
        ByteCodec.writeByte((byte) protocolVersion, out);
        // The length is narrowed to one byte, so 256 values would go out with a count of 0 and
        // would not read back as sent.
        ByteCodec.writeByte((byte) byteArrayPacket.values.length, out);
        for( int i=0; i<byteArrayPacket.values.length; i++ ) {
            // Each value keeps only its low 8 bits. For example, 300 is written as 44.
            ByteCodec.writeByte((byte) byteArrayPacket.values[i], out);
            if( debug ) break;
        }
    }

}
