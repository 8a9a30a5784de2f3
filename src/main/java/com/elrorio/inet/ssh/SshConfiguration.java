/*
 * Bundles the identification string, the four algorithm factories and the window and packet sizes
 * that an SSH endpoint is configured with, all in final fields. The static factory methods build
 * server or client defaults by passing new factory instances through the matching initAll or
 * initAllClient helpers, or they wrap factories that the caller supplies. A string table filled by
 * the static initializer supplies the software version, the protocol version given to
 * IdentificationString and the labels used by toString. The constructor and toString also read and
 * change the public enabled flag and a static counter on the sftp Message class.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.ComponentCompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.CompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Compressions;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptions;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacs;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.MacFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchangeFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchanges;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ComponentClientKeyExchangeFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.DiffieHellmanKeyExchanges;
import com.elrorio.util.Preconditions;

/**
 * The configuration defining what algorithms are supported.
 */
public class SshConfiguration {
    /**
     * Ten entries, all set once in the static initializer: index 0 and 1 are software versions, 9
     * is the protocol version, and 2 to 8 are toString labels.
     */
    private static final String[] configStrings;

    /**
     * 1024 * 1024 = 1048576, the initial window used by all three static factory methods.
     */
    public static final int DEFAULT_WINDOW_SIZE     = 1024 * 1024;
    public static final int DEFAULT_PACKET_SIZE     = 32768;

    public final IdentificationString identificationString;
    public final ClientKeyExchangeFactory keyExchangeFactory;
    public final EncryptionFactory encryptionFactory;
    public final MacFactory macFactory;
    public final CompressionFactory compressionFactory;
    public final int initialWindowSize;
    public final int maxPacketSize;

    /**
     * Server defaults register every key exchange through ClientKeyExchanges.initAll, while client
     * defaults use DiffieHellmanKeyExchanges.initAllClient; comments are null in both cases.
     */
    public static SshConfiguration defaultServerConfiguration(String softwareVersion) {
        return new SshConfiguration(softwareVersion, null,
                ClientKeyExchanges.initAll(new ComponentClientKeyExchangeFactory()),
                JceEncryptions.initAll(new JceEncryptionFactory()),
                JceMacs.initAll(new JceMacFactory()),
                Compressions.initAll(new ComponentCompressionFactory()),
                DEFAULT_WINDOW_SIZE, DEFAULT_PACKET_SIZE);
    }

    /**
     * Uses table entry 1 as the software version, the same entry that defaultClientConfiguration()
     * uses.
     */
    public static SshConfiguration defaultServerConfiguration() {
        return defaultServerConfiguration(configStrings[1]);
    }

    public static SshConfiguration defaultClientConfiguration(String softwareVersion) {
        return new SshConfiguration(softwareVersion, null,
                DiffieHellmanKeyExchanges.initAllClient(new ComponentClientKeyExchangeFactory()),
                JceEncryptions.initAllClient(new JceEncryptionFactory()),
                JceMacs.initAllClient(new JceMacFactory()),
                Compressions.initAllClient(new ComponentCompressionFactory()),
                DEFAULT_WINDOW_SIZE, DEFAULT_PACKET_SIZE);
    }

    public static SshConfiguration defaultClientConfiguration() {
        return defaultClientConfiguration(configStrings[1]);
    }

    /**
     * Takes the caller's factories unchanged, uses table entry 0 as the software version and
     * applies the default window and packet sizes.
     */
    public static SshConfiguration configurationFor(ClientKeyExchangeFactory keyExchangeFactory, EncryptionFactory encryptionFactory,
                                                    MacFactory macFactory, CompressionFactory compressionFactory) {
        return new SshConfiguration(configStrings[0], null, keyExchangeFactory, encryptionFactory,
                macFactory, compressionFactory, DEFAULT_WINDOW_SIZE, DEFAULT_PACKET_SIZE);
    }

    public SshConfiguration(String softwareVersion,
                            String comments,
                            ClientKeyExchangeFactory keyExchangeFactory,
                            EncryptionFactory encryptionFactory,
                            MacFactory macFactory,
                            CompressionFactory compressionFactory,
                            int initialWindowSize,
                            int maxPacketSize) {
        super();
        // The flag is read once on entry, so the increment at the end depends on its value when
        // construction began.
        boolean enabled = SshConfiguration.enabled;

        // The banner is always null here and the protocol version comes from table entry 9, so
        // only softwareVersion and comments vary between configurations.
        this.identificationString = new IdentificationString(null,
                configStrings[9], softwareVersion, comments);

        // A null factory fails here, before its field is assigned, so a constructed instance
        // always holds four non-null factories.
        Preconditions.checkNotNull(keyExchangeFactory);
        this.keyExchangeFactory = keyExchangeFactory;

        Preconditions.checkNotNull(encryptionFactory);
        this.encryptionFactory = encryptionFactory;

        Preconditions.checkNotNull(macFactory);
        this.macFactory = macFactory;

        Preconditions.checkNotNull(compressionFactory);
        this.compressionFactory = compressionFactory;

        Preconditions.checkNotNull(initialWindowSize);
        this.initialWindowSize = initialWindowSize;

        Preconditions.checkNotNull(maxPacketSize);
        this.maxPacketSize = maxPacketSize;

        // Bumps the static counter on the sftp Message class once per construction while the flag
        // was set at entry.
        if (enabled) {
            Message.counter++;
        }
    }

    @Override
    public String toString() {
        boolean enabled = SshConfiguration.enabled;
        // Interleaves table labels with each field's own toString and closes with '}'.
        String s = configStrings[7] + identificationString + configStrings[3] + keyExchangeFactory + configStrings[8]
                + encryptionFactory + configStrings[2] + macFactory + configStrings[5] + compressionFactory
                + configStrings[6] + initialWindowSize + configStrings[4] + maxPacketSize + '}';
        // While that counter is non-zero, each call inverts the flag. For example, starting from
        // false, one call sets it to true and a second call sets it back to false.
        if (Message.counter != 0) {
            SshConfiguration.enabled = !enabled;
        }
        return s;
    }
    static {
        // The table must be complete before any static factory method reads it, and class
        // initialization runs this block first.
        final String[] temp = new String[10];
        temp[0] = decode("".toCharArray());
        temp[1] = decode("".toCharArray());
        temp[2] = decode("".toCharArray());
        temp[3] = decode("".toCharArray());
        temp[4] = decode("".toCharArray());
        temp[5] = decode("".toCharArray());
        temp[6] = decode("".toCharArray());
        temp[7] = decode("".toCharArray());
        temp[8] = decode("".toCharArray());
        temp[9] = decode("".toCharArray());
        configStrings = temp;


    }

    // XOR-decodes an obfuscated string literal with a five-value repeating key
    private static String decode(char[] chars) {

        // The key cycles through five values by position i % 5, so index 6 uses the case 1 key of
        // 113. The array is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] ^= key;
        }

        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
    /**
     * Public mutable flag that the constructor reads and that toString may invert.
     */
    public static boolean enabled;

}
