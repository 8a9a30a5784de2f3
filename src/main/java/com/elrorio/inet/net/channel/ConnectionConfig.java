/*
 * Holds validated buffer, window, block, byte and thread settings and passes them, with a registry
 * shared by every connection, to a DefaultConnection on each newConnection call. defaultConfig
 * builds one from constants, deriving the window size from the buffer size through
 * PacketLayout.payloadLength. Every setting must be at least zero and the window size must lie
 * between zero and the buffer size.
 */
package com.elrorio.inet.net.channel;

import com.elrorio.inet.channel.writer.PacketLayout;
import com.elrorio.inet.codec.serializers.PacketRegistry;
import com.elrorio.inet.transfer.net.channel.writer.codec.RegistryDefaults;
import com.elrorio.util.Preconditions;
import com.elrorio.util.ProxyConfig;

/**
 * Configures and creates connections with the given buffer, window and block sizes and thread settings.
 */
public class ConnectionConfig implements ConnectionConfigFactory {

    /**
     * Created once in the static block and given to every connection this class creates.
     */
    private static final PacketRegistry defaultCodec;
    private static final int DEFAULT_BUFFER_SIZE = 1052;
    /**
     * Assigned in the static block because it is computed from DEFAULT_BUFFER_SIZE via
     * PacketLayout.
     */
    private static final int DEFAULT_WINDOW_SIZE;
    private static final int DEFAULT_BLOCK_SIZE = 4096;
    private static final int DEFAULT_MAX_BYTES = 4194304;
    private static final int DEFAULT_MIN_THREADS = 4;
    private static final int DEFAULT_MAX_THREADS = 4;
    private final int bufferSize;
    private final int windowSize;
    private final int blockSize;
    private final int minThreads;
    private final int maxThreads;
    private final int maxBytes;
    public static boolean verbose;

    // decodes the message table, then builds the defaults
    static {
        String[] table = new String[10];
        int index = 0;
        String encoded = "";
        int state = -1;
        // state runs -1 through 8, filling table slots 0 to 9 once each before the defaults are
        // built.
        while (true) {
            char[] chars = encoded.toCharArray();
            for (int pos = 0; chars.length > pos; pos++) {
                int key;
                switch (pos % 5) {
                case 0: key = 113; break;
                case 1: key = 74; break;
                case 2: key = 117; break;
                case 3: key = 109; break;
                default: key = 35; break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            table[index] = new String(chars).intern();
            switch (state) {
            case 0 : index = 2; encoded = ""; state = 1; continue;
            case 1 : index = 3; encoded = ""; state = 2; continue;
            case 2 : index = 4; encoded = ""; state = 3; continue;
            case 3 : index = 5; encoded = ""; state = 4; continue;
            case 4 : index = 6; encoded = ""; state = 5; continue;
            case 5 : index = 7; encoded = ""; state = 6; continue;
            case 6 : index = 8; encoded = ""; state = 7; continue;
            case 7 : index = 9; encoded = ""; state = 8; continue;
            case 8 : break;
            default: index = 1; encoded = ""; state = 0; continue;
            }
            break;
        }
        strings = table;
        defaultCodec = RegistryDefaults.withDefaults(new PacketRegistry());
        // The default window is the payload length that fits in a 1052-byte buffer, so it
        // satisfies the window-to-buffer range check in the constructor.
        DEFAULT_WINDOW_SIZE = PacketLayout.payloadLength(DEFAULT_BUFFER_SIZE);
    }

    /**
     * Gets the default connection configuration.
     *
     * @return the default connection configuration
     */
    public static ConnectionConfig defaultConfig() {
        return new ConnectionConfig(DEFAULT_BUFFER_SIZE, DEFAULT_WINDOW_SIZE, DEFAULT_BLOCK_SIZE,
                DEFAULT_MIN_THREADS, DEFAULT_MAX_THREADS, DEFAULT_MAX_BYTES);
    }

    /**
     * Constructs a connection configuration with specified parameters.
     *
     * @param bufferSize the buffer size.
     * @param windowSize the window size.
     * @param blockSize  the block size.
     * @param minThreads the minimum number of threads.
     * @param maxThreads the maximum number of threads.
     * @param maxBytes   the maximum number of bytes.
     */
    public ConnectionConfig(final int bufferSize, final int windowSize, final int blockSize, final int minThreads,
                            final int maxThreads, final int maxBytes) {
        // bufferSize is checked and stored first because the windowSize check uses it as its upper
        // bound.
        Preconditions.checkAtLeast(bufferSize, 0L, strings[8]);
        this.bufferSize = bufferSize;
        // A window larger than the buffer is rejected; for example a buffer of 1052 allows windows
        // from 0 to 1052.
        Preconditions.checkRange(windowSize, 0L, bufferSize, strings[5]);
        this.windowSize = windowSize;
        Preconditions.checkAtLeast(blockSize, 0L, strings[7]);
        this.blockSize = blockSize;
        Preconditions.checkAtLeast(minThreads, 0L, strings[4]);
        this.minThreads = minThreads;
        Preconditions.checkAtLeast(maxThreads, 0L, strings[9]);
        this.maxThreads = maxThreads;
        Preconditions.checkAtLeast(maxBytes, 0L, strings[6]);
        this.maxBytes = maxBytes;
    }

    @Override
    public Connection newConnection(final int timeout, final ProxyConfig proxyConfig) {
        // timeout sits between minThreads and maxThreads in this argument list, so the order must
        // match the DefaultConnection constructor when editing.
        return new DefaultConnection(defaultCodec, bufferSize, windowSize, blockSize, minThreads, timeout, maxThreads,
                maxBytes, proxyConfig);
    }

    @Override
    public String toString() {
        // Thread counts are left out of this text.
        return strings[3] +
                bufferSize + strings[2] +
                windowSize + strings[0] +
                blockSize + strings[1] +
                maxBytes + '}';
    }

    private static final String[] strings;
}
