package com.elrorio.util.stream.codec;

/**
 * The name some callers use for com.elrorio.util.codec.IntCodec (same static API); kept as an alias so their imports hold.
 */
public class IntCodec extends com.elrorio.util.codec.IntCodec {

    private IntCodec() {
        super(null);
    }

}
