/*
 * Immutable key and value holder, nulls allowed; without equals or hashCode overrides, two pairs
 * compare by identity.
 */
package com.elrorio.util;

/**
 * Two values.
 */
public class Pair<K, V> {

    public static <K, V> Pair<K, V> of(K key, V value) {
        return new Pair<>(key, value);
    }

    public final K key;
    public final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
