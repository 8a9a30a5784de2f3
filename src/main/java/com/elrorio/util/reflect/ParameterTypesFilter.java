/*
 * Accepts a method whose parameter list fits a given list of types, using
 * PrimitiveTypes.areAssignable for the comparison. In exact mode each declared type, boxed if
 * primitive, must equal the given type. Otherwise each declared type must be assignable from the
 * given one, and a null given type fits any parameter.
 */
package com.elrorio.util.reflect;

import com.elrorio.util.functional.Predicate;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

public class ParameterTypesFilter extends Predicate<Method> {

    private final boolean exact;
    /**
     * Kept by reference. A null element stands for an unknown argument type.
     */
    private final Class[] parameterTypes;
    private static final String[] TEXT = {decode(""), decode("")};

    // XOR-decodes embedded text with this class's key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public ParameterTypesFilter(boolean exact, Class... parameterTypes) {
        this.exact = exact;
        this.parameterTypes = parameterTypes;
    }

    public ParameterTypesFilter(boolean exact, Collection<Class> parameterTypes) {
        // Copies the collection into a new array of the same size.
        this(exact, parameterTypes.toArray(new Class[parameterTypes.size()]));
    }

    @Override
    public boolean test(Method method) {
        // The method's declared types go in as source and the stored types as target; the order
        // matters because assignability is one-directional.
        return PrimitiveTypes.areAssignable(method.getParameterTypes(), parameterTypes, exact);
    }

    @Override
    public String toString() {
        return TEXT[1] +
                exact +
                TEXT[0] +
                Arrays.asList(parameterTypes) +
                '}';
    }
}
