package com.elrorio.util.stream.codec;

/**
 * The name some callers use for com.elrorio.util.codec.LongCodec (same static API); kept as an alias so their imports hold.
 */
public class Int64Codec extends com.elrorio.util.codec.LongCodec {

    private Int64Codec() {
        super(null);
    }

}
