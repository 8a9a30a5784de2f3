package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$EntryProvider;
import com.elrorio.inet.ssh.protocol.v2.messages.UserAuthInfoRequestPrompt;
import com.elrorio.util.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyboardInteractiveRegexClientAuthentication extends AbstractKeyboardInteractiveClientAuthentication {

    private final List<KeyboardInteractiveRegexClientAuthentication$Entry> entries;

    public static KeyboardInteractiveRegexClientAuthentication defaultAuthentication(String username, List<KeyboardInteractiveRegexClientAuthentication$Entry> entries) {
        return new KeyboardInteractiveRegexClientAuthentication(KeyboardInteractiveMessages.defaultMessages(), username, entries);
    }

    public static KeyboardInteractiveRegexClientAuthentication defaultAuthentication(String username, KeyboardInteractiveRegexClientAuthentication$Entry... entries) {
        return new KeyboardInteractiveRegexClientAuthentication(KeyboardInteractiveMessages.defaultMessages(), username, entries);
    }

    public KeyboardInteractiveRegexClientAuthentication(MessageCodec$EntryProvider codecEntryProvider, String username, List<KeyboardInteractiveRegexClientAuthentication$Entry> entries) {
        super(codecEntryProvider, username);
        Preconditions.checkNotNull(entries);
        this.entries = entries;
    }

    public KeyboardInteractiveRegexClientAuthentication(MessageCodec$EntryProvider codecEntryProvider, String username, KeyboardInteractiveRegexClientAuthentication$Entry... entries) {
        this(codecEntryProvider, username, Arrays.asList(entries));
    }

    @Override
    protected List<String> responsesFor(String name, String instruction, List<UserAuthInfoRequestPrompt> prompts) throws Exception {
        List<String> responses = new ArrayList<>(prompts.size());
        for (UserAuthInfoRequestPrompt upr : prompts) {
            responses.add(findResponse(upr.prompt));
        }
        return responses;
    }

    private String findResponse(String prompt) throws Exception {
        for (KeyboardInteractiveRegexClientAuthentication$Entry entry : entries) {
            if (prompt.matches(entry.regex)) {
                return entry.response;
            }
        }
        throw new Exception(strings + prompt);
    }

    private static final String strings;

    // XOR-decoded message text
    static {
        char[] chars = "".toCharArray();
        for (int j = 0, len = chars.length; j < len; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 0x78;
                    break;
                case 1:
                    key = 0x48;
                    break;
                case 2:
                    key = 0x73;
                    break;
                case 3:
                    key = 0x42;
                    break;
                default:
                    key = 0x6b;
                    break;
            }
            chars[j] = (char) (chars[j] ^ key);
        }
        strings = new String(chars).intern();
    }
}
