/*
 * Handles the type-specific tail of a pty-req channel request. The fields are the terminal name as
 * US-ASCII, four uint32 sizes, and a length-prefixed block of terminal modes. read parses that
 * block into TerminalMode entries of one opcode byte plus a uint32 argument. write builds the
 * block in memory, then sends it as one string.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestPtyReq;
import com.elrorio.inet.ssh.protocol.v2.messages.TerminalMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * pty-req (RFC 4254 section 6.2); the modes are encoded as in section 8, ended by TTY_OP_END.
 */
public class SshMsgChannelRequestPtyReqCodec implements SshMsgChannelRequestCodec$RequestCodec {

    /**
     * Opcode value that marks the end of the mode list on the wire.
     */
    private static final int TTY_OP_END = 0;

    @Override
    public SshMsgChannelRequest read(InputStream in, int recipientChannel, boolean wantReply) throws IOException {
        String term = StringCodec.readUsAsciiValue(in);
        int width = Uint32Codec.readValue(in);
        int height = Uint32Codec.readValue(in);
        int pixelsWidth = Uint32Codec.readValue(in);
        int pixelsHeight = Uint32Codec.readValue(in);
        // The whole modes field is read as one string and parsed from its own stream, so mode
        // parsing cannot read into bytes that follow the field.
        InputStream modes = new ByteArrayInputStream(StringCodec.readValue(in));
        List<TerminalMode> terminalModes = new ArrayList<>();
        int opcode;
        // Parsing stops at TTY_OP_END, at the end of the mode bytes (read returns -1), or at the
        // first opcode of 160 or more; every other opcode takes a uint32 argument. Example: bytes
        // 01 00 00 00 03 00 give one mode, opcode 1 with argument 3.
        while ((opcode = modes.read()) > TTY_OP_END && opcode < 160)
            terminalModes.add(new TerminalMode(opcode, Uint32Codec.readValue(modes)));
        return new SshMsgChannelRequestPtyReq(recipientChannel, wantReply, term, width, height, pixelsWidth,
                pixelsHeight, terminalModes);
    }

    @Override
    public void write(SshMsgChannelRequest message, OutputStream out) throws IOException {
        SshMsgChannelRequestPtyReq msg = (SshMsgChannelRequestPtyReq) message;
        StringCodec.writeUsAsciiValue(msg.terminalEnvironmentVariable, out);
        Uint32Codec.writeValue(msg.terminalCharactersWidth, out);
        Uint32Codec.writeValue(msg.terminalRowsHeight, out);
        Uint32Codec.writeValue(msg.terminalPixelsWidth, out);
        Uint32Codec.writeValue(msg.terminalPixelsHeight, out);
        // Modes go to a separate buffer first because the field is length-prefixed, and its length
        // is known only once all modes are written.
        ByteArrayOutputStream modes = new ByteArrayOutputStream();
        for (TerminalMode mode : msg.terminalModes) {
            modes.write(mode.opcode);
            Uint32Codec.writeValue(mode.argument, modes);
        }
        // The terminator is written even for an empty list, which gives a one-byte modes field.
        modes.write(TTY_OP_END);
        StringCodec.writeValue(modes.toByteArray(), out);
    }
}
