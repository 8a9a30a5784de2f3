/*
 * Settings for an SFTP session: an SshConfiguration that must be present, plus a flag named
 * subsystemResponseRequired. The two factories build the SSH part with
 * SshConfiguration.defaultClientConfiguration, with or without a hostname, and always set the flag
 * to true. Both fields are final and public, so an instance cannot change after construction.
 * toString builds its text from two decoded pieces in strings, set at class load, around the two
 * field values.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.util.Preconditions;

public class SftpConfiguration {

    public static SftpConfiguration defaultConfiguration(String hostname) {
        // The same as the no-argument factory, except that the hostname goes to the SSH defaults;
        // the flag is true either way.
        return new SftpConfiguration(SshConfiguration.defaultClientConfiguration(hostname), true);
    }

    public static SftpConfiguration defaultConfiguration() {
        return new SftpConfiguration(SshConfiguration.defaultClientConfiguration(), true);
    }

    public final SshConfiguration sshConfiguration;
    public final boolean subsystemResponseRequired;

    public SftpConfiguration(SshConfiguration sshConfiguration, boolean subsystemResponseRequired) {
        // The SSH part is checked with Preconditions.checkNotNull before it is stored.
        Preconditions.checkNotNull(sshConfiguration);
        this.sshConfiguration = sshConfiguration;
        this.subsystemResponseRequired = subsystemResponseRequired;
    }

    @Override
    public String toString() {
        // strings[1] comes before the SSH configuration and strings[0] before the flag, and a
        // literal '}' ends the text.
        return strings[1] + sshConfiguration + strings[0] + subsystemResponseRequired + '}';
    }

    /**
     * Declared after toString, but it is static and filled at class load, so it is ready before
     * any instance exists.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        strings = decoded;
    }

    // Decodes an XOR-masked string literal.
    private static String decode(String encoded) {
        // The key for each character cycles through five values by index modulo five; XOR then
        // reverses the masking, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
