/*
 * Holds two strings, null allowed, as final fields; toString shows only first and leaves second
 * out of its text.
 */
package com.elrorio.inet.value;

/**
 * The RFC 1929 user name and password.
 */
public class StringPairPacket extends Packet {

    public final String first;
    public final String second;

    public StringPairPacket(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "StringPairPacket{first='" + first + "'}";
    }
}
