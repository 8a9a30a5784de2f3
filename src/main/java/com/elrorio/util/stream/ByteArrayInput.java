package com.elrorio.util.stream;

/**
 * The name some callers use for ArrayInputStream; setData is its reset.
 */
public class ByteArrayInput extends ArrayInputStream {

    public ByteArrayInput(byte[] buffer) {
        super(buffer);
    }

    public void setData(byte[] buffer, int position, int count) {
        reset(buffer, position, count);
    }

}
