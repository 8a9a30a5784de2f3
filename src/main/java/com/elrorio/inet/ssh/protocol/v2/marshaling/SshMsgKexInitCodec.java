/*
 * Encodes and decodes the key-exchange init payload: a fixed-length cookie, ten name-lists in
 * fixed order, a boolean and a trailing uint32. Read first pulls every remaining byte into memory
 * and parses a copy, so the untouched bytes can be stored afterwards. Both read and write set
 * rawData through the rawData helper, so the stored bytes have the same form whether the message
 * was received or sent.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.NameListCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.stream.Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * SSH_MSG_KEXINIT (RFC 4253 section 7.1). Keeps the whole payload in {@code rawData} for the exchange hash.
 */
public class SshMsgKexInitCodec implements Codec<Message> {

    private static final int SSH_MSG_KEXINIT = 20;

    @Override
    public Message read(InputStream inputStream) throws IOException {
        // Because the stream is read to its end, any bytes after the reserved field are also kept
        // in rawData, and the caller's stream is left drained.
        byte[] body = inputStream.readAllBytes();
        InputStream in = new ByteArrayInputStream(body);
        byte[] cookie = new byte[SshMsgKexInit.COOKIE_LENGTH];
        // A payload shorter than the cookie ends the read with EOFException before any name-list
        // is parsed.
        if (in.read(cookie) != cookie.length) throw new EOFException();
        // The ten lists must be read in this order, and each pair gives client-to-server before
        // server-to-client.
        List<String> kex = NameListCodec.readUsAsciiValue(in);
        List<String> hostKey = NameListCodec.readUsAsciiValue(in);
        List<String> encC2S = NameListCodec.readUsAsciiValue(in);
        List<String> encS2C = NameListCodec.readUsAsciiValue(in);
        List<String> macC2S = NameListCodec.readUsAsciiValue(in);
        List<String> macS2C = NameListCodec.readUsAsciiValue(in);
        List<String> compC2S = NameListCodec.readUsAsciiValue(in);
        List<String> compS2C = NameListCodec.readUsAsciiValue(in);
        List<String> langC2S = NameListCodec.readUsAsciiValue(in);
        List<String> langS2C = NameListCodec.readUsAsciiValue(in);
        boolean firstKexPacketFollows = BooleanCodec.readBoolean(in);
        // The reserved uint32 is read only to advance past it, and its value is dropped.
        Uint32Codec.readValue(in);
        SshMsgKexInit message = new SshMsgKexInit(cookie, kex, hostKey, encC2S, encS2C, macC2S, macS2C,
                compC2S, compS2C, langC2S, langS2C, firstKexPacketFollows);
        message.rawData = rawData(body);
        return message;
    }

    @Override
    public void write(Message m, OutputStream out) throws IOException {
        SshMsgKexInit message = (SshMsgKexInit) m;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(message.cookie);
        NameListCodec.writeUsAsciiValue(message.kexAlgorithms, body);
        NameListCodec.writeUsAsciiValue(message.serverHostKeyAlgorithms, body);
        NameListCodec.writeUsAsciiValue(message.encryptionAlgorithmsClientToServer, body);
        NameListCodec.writeUsAsciiValue(message.encryptionAlgorithmsServerToClient, body);
        NameListCodec.writeUsAsciiValue(message.macAlgorithmsClientToServer, body);
        NameListCodec.writeUsAsciiValue(message.macAlgorithmsServerToClient, body);
        NameListCodec.writeUsAsciiValue(message.compressionAlgorithmsClientToServer, body);
        NameListCodec.writeUsAsciiValue(message.compressionAlgorithmsServerToClient, body);
        NameListCodec.writeUsAsciiValue(message.languagesClientToServer, body);
        NameListCodec.writeUsAsciiValue(message.languagesServerToClient, body);
        BooleanCodec.writeBoolean(message.firstKexPacketFollows, body);
        // The reserved field is always written as zero.
        Uint32Codec.writeValue(0, body);
        // rawData is taken from the buffer before anything reaches out. Write also changes the
        // message object as a side effect.
        message.rawData = rawData(body.toByteArray());
        body.writeTo(out);
    }

    /**
     * Builds a copy one byte longer than body, with the message number in front. For example, the
     * 3-byte body {a, b, c} gives {20, a, b, c}.
     */
    private static byte[] rawData(byte[] body) {
        byte[] raw = new byte[body.length + 1];
        raw[0] = SSH_MSG_KEXINIT;
        System.arraycopy(body, 0, raw, 1, body.length);
        return raw;
    }
}
