package com.elrorio.inet.util;

/**
 * The {@link Base64Codec} under the name some callers use.
 */
public class Base64Decoder extends Base64Codec {
}
