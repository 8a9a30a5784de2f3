/*
 * Helpers for primitive types. A static table pairs each primitive class, void included, with its
 * wrapper class, and wrap, wrapperOf and primitiveOf look things up in it. areAssignable compares
 * declared parameter types with candidate argument types, boxing primitives first, and serves
 * ParameterTypesFilter. Most methods also check PrimitiveWrapper.strictChecks.
 */
package com.elrorio.util.reflect;

import com.elrorio.util.Containers;
import com.elrorio.util.Pair;

import java.util.Map;

public class PrimitiveTypes {

    /**
     * Nine entries, each holding a primitive class and its wrapper class.
     */
    private static final Map<String, PrimitiveWrapper> primitiveTypes = Containers.mapOf(new Pair[]{
            Pair.of(decode(""), new PrimitiveWrapper(boolean.class, Boolean.class)),
            Pair.of(decode(""), new PrimitiveWrapper(byte.class, Byte.class)),
            Pair.of(decode(""), new PrimitiveWrapper(char.class, Character.class)),
            Pair.of(decode(""), new PrimitiveWrapper(short.class, Short.class)),
            Pair.of(decode(""), new PrimitiveWrapper(int.class, Integer.class)),
            Pair.of(decode(""), new PrimitiveWrapper(long.class, Long.class)),
            Pair.of(decode(""), new PrimitiveWrapper(float.class, Float.class)),
            Pair.of(decode(""), new PrimitiveWrapper(double.class, Double.class)),
            Pair.of(decode(""), new PrimitiveWrapper(void.class, Void.class))});

    // XOR-decodes embedded text with this class's key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static boolean isPrimitiveName(String primitiveName) {
        return primitiveTypes.containsKey(primitiveName);
    }

    public static Class wrap(Class clazz) {
        // Reference types come back unchanged; a primitive is looked up in the table by its
        // Class.getName().
        return (!PrimitiveWrapper.strictChecks && clazz.isPrimitive()) ? wrapperOf(clazz.getName()) : clazz;
    }

    public static Class wrapperOf(String primitiveName) {
        PrimitiveWrapper primitiveWrapper = primitiveTypes.get(primitiveName);
        // With the flag false, an unknown name yields null instead of throwing.
        return (PrimitiveWrapper.strictChecks || (primitiveWrapper != null)) ? primitiveWrapper.wrapperType : null;
    }

    public static Class primitiveOf(String wrapperName) {
        PrimitiveWrapper primitiveWrapper = primitiveTypes.get(wrapperName);
        // Searches the same table as wrapperOf, so only the table's keys are found.
        return (PrimitiveWrapper.strictChecks || (primitiveWrapper != null)) ? primitiveWrapper.primitiveType : null;
    }

    /**
     * Example: source {Object} and target {String} give true in non-exact mode, because Object is
     * assignable from String, but false in exact mode. Arrays of different lengths give false.
     */
    public static boolean areAssignable(Class[] source, Class[] target, boolean exact) {
        boolean strictChecks = PrimitiveWrapper.strictChecks;
        int length = source.length;
        if (!strictChecks) {
            if (length != target.length) {
                return false;
            }
            for (int i = 0; i < source.length; i++) {
                Class<?> sourceType = source[i].isPrimitive() ? wrap(source[i]) : source[i];
                Class<?> targetType = target[i];
                // In exact mode a null target never matches a declared type.
                if (exact && (sourceType != targetType)) {
                    return false;
                } else if ((targetType != null) && !sourceType.isAssignableFrom(targetType)) {
                    return false;
                }
            }
        }
        // With strictChecks true the checks are skipped, so every pair of arrays is reported as
        // assignable.
        return true;
    }

    public static boolean isArray(Object object) {
        // With the flag false, a Class argument is tested as a type, so String[].class gives true.
        // Otherwise the object's own class is tested, and a Class object is never an array.
        return (!PrimitiveWrapper.strictChecks && (object instanceof Class)) ? ((Class) object).isArray() : object.getClass().isArray();
    }

    private PrimitiveTypes() {
    }
}
