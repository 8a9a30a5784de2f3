package com.elrorio.util;

/**
 * The helpers of {@link ByteStrings} under the name some callers use.
 */
public class StringUtils extends ByteStrings {
}
