/*
 * Reads and writes a list of names as one US-ASCII StringCodec string, with commas between the
 * entries.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SSH {@code name-list} (RFC 4251 section 5): a string of comma-separated names.
 */
public class NameListCodec {

    public static List<String> readUsAsciiValue(InputStream in) throws IOException {
        String value = StringCodec.readUsAsciiValue(in);
        // The empty case is checked first because splitting an empty string yields one empty name,
        // so "" gives [] and "a,b" gives [a, b]; either way the result is a mutable ArrayList.
        return value.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(value.split(",")));
    }

    public static void writeUsAsciiValue(List<String> names, OutputStream out) throws IOException {
        // An empty list joins to the empty string, which writes as a zero length with no bytes
        // after it.
        StringCodec.writeUsAsciiValue(String.join(",", names), out);
    }

    private NameListCodec() {
    }
}
