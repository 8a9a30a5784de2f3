package com.elrorio.util.codec;

/**
 * The name some callers use for ShortLengthBytesCodec (same static API); kept as an alias so their imports hold.
 */
public class ByteArrayCodec2 extends ShortLengthBytesCodec {

    private ByteArrayCodec2() {
        super(null);
    }

}
