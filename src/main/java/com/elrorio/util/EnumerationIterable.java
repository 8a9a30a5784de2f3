/*
 * Adapts a single Enumeration for use in a for-each loop. Every iterator returned by iterator()
 * reads the same wrapped Enumeration through getEnumeration. Elements consumed by one iterator are
 * therefore gone for all later ones, and the elements can be walked only once.
 */
package com.elrorio.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Iterates through an {@link Enumeration} as an {@link Iterable}.
 */
public class EnumerationIterable<T> implements Iterable<T> {

    /**
     * Raw-typed factory; the element type is unchecked and taken from the caller's target type.
     */
    public static <T> Iterable<T>of(Enumeration e) {
        return new EnumerationIterable(e);
    }

    private final Enumeration<T> labels;

    public EnumerationIterable(Enumeration<T>labels) {
        Preconditions.checkNotNull(labels);
        this.labels = labels;
    }

    @Override
    public String toString() {
        return label + this.labels + '}';
    }

    private static final String label;

    // Restores the masked label used by toString.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        label = new String(chars).intern();
    }

    @Override
    public Iterator<T>iterator() {
        // Builds a new iterator on each call, but all of them share this one Enumeration.
        return new EnumerationIterator(this);
    }

    /**
     * Package-level accessor that gives EnumerationIterator access to the private field.
     */
    static Enumeration getEnumeration(EnumerationIterable iterable) {
        return iterable.labels;
    }
}
