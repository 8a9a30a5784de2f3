package com.elrorio.util.stream;

/**
 * The name some callers use for ArrayInputStream.
 */
public class BytesInputStream extends ArrayInputStream {

    public BytesInputStream(byte[] buffer) {
        super(buffer);
    }

}
