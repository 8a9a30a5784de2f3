package com.elrorio.util.stream.binary;

/**
 * The name some callers use for com.elrorio.util.codec.IntCodec (same static API); kept as an alias so their imports hold.
 */
public class Int32Codec extends com.elrorio.util.codec.IntCodec {

    private Int32Codec() {
        super(null);
    }

}
