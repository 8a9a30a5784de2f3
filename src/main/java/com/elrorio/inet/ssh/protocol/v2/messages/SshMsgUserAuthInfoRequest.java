/*
 * Carries an info request made of a name, instruction text, language tag and a list of
 * UserAuthInfoRequestPrompt entries. Each is passed through Preconditions.checkNotNull before it
 * is stored. accept hands the message and writer to a Handler. toString places the fields between
 * four fragments that the static initializer decodes once, XOR-ing each character with a key
 * picked by index modulo 5 and interning the result.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

import java.util.List;

/** This class provides support for <code>SSH_MSG_USERAUTH_INFO_REQUEST</code>. */
public class SshMsgUserAuthInfoRequest extends Message<SshMsgUserAuthInfoRequest.Handler> {

    /** Name of the server's auth request */
    public final String name;

    /** Instructions that should be displayed to the user */
    public final String instruction;

    /** Language tag */
    public final String languageTag;

    /** Collection of UserAuthInfoRequestPrompts */
    public final List<UserAuthInfoRequestPrompt> prompts;

    private static final String[] TO_STRING_PARTS;

    // Decodes the text used by toString()
    static {
        // The decoded array has the same length as encoded, so toString can index 0 to 3.
        String[] encoded = {"", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int part = 0; part < encoded.length; part++) {
            char[] chars = encoded[part].toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 79;
                        break;
                    case 1:
                        key = 51;
                        break;
                    case 2:
                        key = 67;
                        break;
                    case 3:
                        key = 93;
                        break;
                    default:
                        key = 6;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            decoded[part] = new String(chars).intern();
        }
        TO_STRING_PARTS = decoded;
    }

    public SshMsgUserAuthInfoRequest(String name, String instruction, String languageTag, List<UserAuthInfoRequestPrompt> prompts) {
        Preconditions.checkNotNull(name);
        this.name = name;
        Preconditions.checkNotNull(instruction);
        this.instruction = instruction;
        Preconditions.checkNotNull(languageTag);
        this.languageTag = languageTag;
        Preconditions.checkNotNull(prompts);
        // prompts holds the caller's list object itself, not a copy made here.
        this.prompts = prompts;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter writer) {
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        // Fragments appear in the order 0, 1, 3, 2, and each string field is closed with a quote
        // but prompts is not. So name a, instruction b and tag c give PARTS[0] a' PARTS[1] b'
        // PARTS[3] c' PARTS[2], then the prompts list's text and }.
        return TO_STRING_PARTS[0] + name + '\'' + TO_STRING_PARTS[1] + instruction + '\'' +
            TO_STRING_PARTS[3] + languageTag + '\'' + TO_STRING_PARTS[2] + prompts + '}';
    }

    /** Message handler. */
    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgUserAuthInfoRequest message, MessageWriter writer);
    }
}
