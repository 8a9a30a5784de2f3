package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.util.Preconditions;

/**
 * Regular expression and response pair, used to determine the response to a specific keyboardInteractive prompt.
 */
public class KeyboardInteractiveRegexClientAuthentication$Entry {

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
    public KeyboardInteractiveRegexClientAuthentication$Entry(String regex, String response) {
        Preconditions.checkNotNull((Object) regex);
        this.regex = regex;
        Preconditions.checkNotNull((Object) response);
        this.response = response;
    }

    @Override
    public String toString() {
        return strings[1] + regex + '\'' + strings[0] + response + '\'' + '}';
    }

    private static final String[] strings;

    // XOR-decoded string table
    static {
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
