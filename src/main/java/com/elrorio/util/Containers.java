/*
 * Builds a new HashMap or HashSet from an array on each call; in mapOf a later pair with an
 * existing key replaces the earlier value, and setOf drops duplicates.
 */
package com.elrorio.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Mutable maps and sets from arrays.
 */
public class Containers {

    public static <K, V> Map<K, V> mapOf(Pair<K, V>[] pairs) {
        Map<K, V> map = new HashMap<>();
        for (Pair<K, V> pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }

    public static <T> Set<T> setOf(T[] items) {
        return new HashSet<>(Arrays.asList(items));
    }
}
