/*
 * Static helpers over Enumeration: toList drains it eagerly into a new ArrayList in order and
 * leaves it exhausted, while asIterator returns the JDK's lazy adapter.
 */
package com.elrorio.util.collection;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class Enumerations {

    public static <T> List<T> toList(Enumeration<T> enumeration) {
        List<T> list = new ArrayList<>();
        while (enumeration.hasMoreElements()) {
            list.add(enumeration.nextElement());
        }
        return list;
    }

    public static <T> Iterator<T> asIterator(Enumeration<T> enumeration) {
        return enumeration.asIterator();
    }

    private Enumerations() {}
}
