package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.util.stream.Codec;

public abstract class AbstractCodec implements Codec<AftpMessage> {

    protected static final String label;

    public static boolean legacyMode;

    static {
        // XOR-decode the stored constant
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 == 0 ? 127 : (i % 5 == 1 ? 60 : (i % 5 == 2 ? 74 : (i % 5 == 3 ? 27 : 120)));
        }
        label = new String(chars).intern();
    }

}
