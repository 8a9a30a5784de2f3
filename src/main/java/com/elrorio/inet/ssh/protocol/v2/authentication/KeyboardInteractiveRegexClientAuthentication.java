/*
 * Answers keyboard-interactive prompts by matching each prompt's text against an ordered list of
 * regex and response pairs. The overridden responsesFor hook walks the server's prompts in order
 * and asks findResponse for each one. findResponse returns the response of the first entry whose
 * regex matches the whole prompt, and throws if no entry matches. The entry list is set once in
 * the constructor and only read afterwards. Both classes build their message text in static
 * initializers when the class loads.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.UserAuthInfoRequestPrompt;
import com.elrorio.util.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyboardInteractiveRegexClientAuthentication extends AbstractKeyboardInteractiveClientAuthentication {

    /**
     * Kept in the caller's order and not copied, so the first matching entry wins. If two entries
     * match the same prompt, the later one is never used.
     */
    private final List<Entry> entries;

    public static KeyboardInteractiveRegexClientAuthentication defaultAuthentication(String username, List<Entry> entries) {
        return new KeyboardInteractiveRegexClientAuthentication(KeyboardInteractiveMessages.defaultMessages(), username, entries);
    }

    public static KeyboardInteractiveRegexClientAuthentication defaultAuthentication(String username, Entry... entries) {
        return new KeyboardInteractiveRegexClientAuthentication(KeyboardInteractiveMessages.defaultMessages(), username, entries);
    }

    /**
     * Only the list itself is checked for null. Entries are not checked, and their regexes are not
     * compiled until a prompt arrives.
     */
    public KeyboardInteractiveRegexClientAuthentication(MessageCodec.EntryProvider codecEntryProvider, String username, List<Entry> entries) {
        super(codecEntryProvider, username);
        Preconditions.checkNotNull(entries);
        this.entries = entries;
    }

    public KeyboardInteractiveRegexClientAuthentication(MessageCodec.EntryProvider codecEntryProvider, String username, Entry... entries) {
        // Arrays.asList returns a fixed-size list backed by the varargs array.
        this(codecEntryProvider, username, Arrays.asList(entries));
    }

    @Override
    protected List<String> responsesFor(String name, String instruction, List<UserAuthInfoRequestPrompt> prompts) throws Exception {
        // Builds one response per prompt, in prompt order, so the responses line up with the
        // prompts. An empty prompt list gives an empty list.
        List<String> responses = new ArrayList<>(prompts.size());
        for (UserAuthInfoRequestPrompt upr : prompts) {
            responses.add(findResponse(upr.prompt));
        }
        return responses;
    }

    private String findResponse(String prompt) throws Exception {
        for (Entry entry : entries) {
            // String.matches needs the whole prompt to match. For example, the regex "Password:"
            // fails on the prompt "Password: " because of the trailing space, while
            // "Password:\\s*" matches it. A regex with bad syntax throws PatternSyntaxException
            // here.
            if (prompt.matches(entry.regex)) {
                return entry.response;
            }
        }
        // A single unmatched prompt ends the whole exchange. The message is the decoded static
        // text followed by the prompt.
        throw new Exception(strings + prompt);
    }

    private static final String strings;

    // XOR-decoded message text
    static {
        // Each char is XORed with a key chosen by its index mod 5, and the result is interned. The
        // field is assigned once, here.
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

    /**
     * Regular expression and response pair, used to determine the response to a specific keyboardInteractive prompt.
     */
    public static class Entry {

        /**
         * Regular expression to match against specific prompt
         */
        public final String regex;

        /**
         * Response to send to specific prompt
         */
        public final String response;

        /**
         * Create regular expression instance
         *
         * @param regex    regular expression to match against specific prompt
         * @param response response to send to specific prompt
         */
        public Entry(String regex, String response) {
            // A null regex or response fails at construction rather than during matching.
            Preconditions.checkNotNull(regex);
            this.regex = regex;
            Preconditions.checkNotNull(response);
            this.response = response;
        }

        @Override
        public String toString() {
            // The output includes the response text itself, wrapped in quotes.
            return strings[1] + regex + '\'' + strings[0] + response + '\'' + '}';
        }

        private static final String[] strings;

        // XOR-decoded string table
        static {
            // Decoded in place with a per-index XOR key cycling every 5 chars. toString reads
            // indexes 1 and 0.
            String[] x = new String[]{
                    "",
                    "",
            };
            for (int i = 0; i < x.length; i++) {
                char[] chars = x[i].toCharArray();
                for (int j = 0, len = chars.length; j < len; j++) {
                    int key;
                    switch (j % 5) {
                        case 0:
                            key = 0x33;
                            break;
                        case 1:
                            key = 0x34;
                            break;
                        case 2:
                            key = 0x46;
                            break;
                        case 3:
                            key = 0x1a;
                            break;
                        default:
                            key = 0x23;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ key);
                }
                x[i] = new String(chars).intern();
            }
            strings = x;
        }
    }
}
