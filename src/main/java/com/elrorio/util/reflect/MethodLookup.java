/*
 * Finds methods by predicate. findMethod checks a class's declared methods, public or not, then
 * recurses into superclasses until one matches or the chain ends. findMethods and
 * findMethodsExcluding instead filter the union of public inherited methods and methods declared
 * in the class, combining the caller's predicate with fixed name patterns. An instance wraps one
 * filter as a Function from Class to Method, and lookups read PrimitiveWrapper.strictChecks.
 */
package com.elrorio.util.reflect;

import com.elrorio.util.Containers;
import com.elrorio.util.Preconditions;
import com.elrorio.util.collection.CollectionUtils;
import com.elrorio.util.functional.Function;
import com.elrorio.util.functional.Predicate;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Set;

public class MethodLookup extends Function<Class, Method> {

    private final Predicate<? super Method> filter;
    /**
     * Entries 0 to 2 are name patterns for the two bulk searches; entry 3 opens toString.
     */
    private static final String[] TEXT = {decode(""), decode(""), decode(""), decode("")};

    // XOR-decodes embedded text with this class's key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Example: for a B that extends A, a private method declared in A is not returned by B's
     * getDeclaredMethods, so it is found on the second step, at A. The walk stops with null once
     * getSuperclass returns null, for instance above Object or for an interface.
     */
    public static Method findMethod(Class clazz, Predicate<? super Method> filter) {
        boolean strictChecks = PrimitiveWrapper.strictChecks;
        Object found = clazz;
        if (!strictChecks) {
            if (found == null) {
                return null;
            }
            // The order of getDeclaredMethods is not specified, so when several methods match,
            // which one is returned is not fixed.
            found = CollectionUtils.findFirstOrNull(clazz.getDeclaredMethods(), filter);
        }
        Method method = (Method) found;
        if (!strictChecks) {
            method = method != null ? method : findMethod(clazz.getSuperclass(), filter);
        }
        return method;
    }

    public static Method[] findMethods(Class clazz, Predicate<Method> filter) {
        // Keeps methods whose names match TEXT[2] and that also pass filter.
        Collection<Method> methodCollection  = CollectionUtils.filterToList(allMethods(clazz), new MethodNameFilter(TEXT[2]).and(filter));
        // Because the array has exactly the right size, toArray fills and returns it rather than
        // allocating another.
        Method[] methods = new Method[methodCollection.size()];
        return methodCollection.toArray(methods);
    }

    public static Method[] findMethodsExcluding(Class clazz, Predicate<Method> filter) {
        // Chained calls apply left to right, so this reads as (TEXT[0] or TEXT[1]) and filter.
        Collection<Method> methodCollection  = CollectionUtils.filterToList(allMethods(clazz), new MethodNameFilter(TEXT[0]).or(new MethodNameFilter(TEXT[1])).and(filter));
        Method[] methods = new Method[methodCollection.size()];
        return methodCollection.toArray(methods);
    }

    /**
     * getMethods adds public inherited methods, and getDeclaredMethods adds non-public ones
     * declared in clazz itself. Non-public inherited methods are left out. Method equality removes
     * public declared methods that both calls return.
     */
    private static Collection<Method> allMethods(Class clazz) {
        Set<Method> methods = Containers.setOf(clazz.getMethods());
        methods.addAll(Containers.setOf(clazz.getDeclaredMethods()));
        return methods;
    }

    public MethodLookup(Predicate<? super Method> filter) {
        Preconditions.checkNotNull(filter);
        this.filter = filter;
    }

    @Override
    public Method apply(Class clazz) {
        return findMethod(clazz, filter);
    }

    @Override
    public String toString() {
        return TEXT[3] +
                filter +
                '}';
    }
}
