/*
 * Encodes and decodes the keyboard-interactive info request. The header is a name, an instruction
 * and a language tag. A uint32 prompt count follows, then that many prompt entries, each a UTF-8
 * string and an echo boolean.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.UserAuthInfoRequestPrompt;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SSH_MSG_USERAUTH_INFO_REQUEST (RFC 4256 section 3.2).
 */
public class SshMsgUserAuthInfoRequestCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        String name = StringCodec.readUtf8Value(in);
        String instruction = StringCodec.readUtf8Value(in);
        String languageTag = StringCodec.readUsAsciiValue(in);
        // The count alone drives the loop. Prompts are read one after another, with no length
        // check against the remaining input.
        int count = Uint32Codec.readValue(in);
        List<UserAuthInfoRequestPrompt> prompts = new ArrayList<>();
        // Java evaluates constructor arguments left to right, so each prompt's text is read before
        // its echo flag, matching the wire order. A count of zero yields an empty list.
        for (int i = 0; i < count; i++)
            prompts.add(new UserAuthInfoRequestPrompt(StringCodec.readUtf8Value(in), BooleanCodec.readBoolean(in)));
        return new SshMsgUserAuthInfoRequest(name, instruction, languageTag, prompts);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgUserAuthInfoRequest msg = (SshMsgUserAuthInfoRequest) message;
        StringCodec.writeUtf8Value(msg.name, out);
        StringCodec.writeUtf8Value(msg.instruction, out);
        StringCodec.writeUsAsciiValue(msg.languageTag, out);
        // The count is taken from the list size, so it always matches the number of entries
        // written next.
        Uint32Codec.writeValue(msg.prompts.size(), out);
        for (UserAuthInfoRequestPrompt prompt : msg.prompts) {
            StringCodec.writeUtf8Value(prompt.prompt, out);
            BooleanCodec.writeBoolean(prompt.echo, out);
        }
    }
}
