package com.elrorio.util.codec;

/**
 * The name some callers use for ShortLengthStringCodec (same static API); kept as an alias so their imports hold.
 */
public class StringCodec3 extends ShortLengthStringCodec {

    private StringCodec3() {
        super(null, null);
    }

}
