package com.elrorio.util.stream;

/**
 * The name some callers use for ArrayInputStream; setBuffer is its reset.
 */
public class ReusableByteArrayInputStream extends ArrayInputStream {

    public ReusableByteArrayInputStream(byte[] buffer) {
        super(buffer);
    }

    public void setBuffer(byte[] buffer, int position, int count) {
        reset(buffer, position, count);
    }

}
