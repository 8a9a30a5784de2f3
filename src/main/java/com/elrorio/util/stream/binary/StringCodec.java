package com.elrorio.util.stream.binary;

/**
 * The name some callers use for com.elrorio.util.codec.ShortLengthStringCodec (same static API); kept as an alias so their imports hold.
 */
public class StringCodec extends com.elrorio.util.codec.ShortLengthStringCodec {

    private StringCodec() {
        super(null, null);
    }

}
