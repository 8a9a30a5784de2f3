package com.elrorio.util;

/**
 * The helpers of {@link ArrayFormat} under the name some callers use.
 */
public class ArrayFormatter extends ArrayFormat {
}
