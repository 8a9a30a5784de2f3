package com.elrorio.util.stream.codec;

/**
 * The name some callers use for com.elrorio.util.codec.ByteCodec (same static API); kept as an alias so their imports hold.
 */
public class ByteIo extends com.elrorio.util.codec.ByteCodec {

    private ByteIo() {
        super();
    }

}
