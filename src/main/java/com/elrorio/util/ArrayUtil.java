package com.elrorio.util;

/**
 * The helpers of {@link ByteArrays} under the name some callers use.
 */
public class ArrayUtil extends ByteArrays {
}
