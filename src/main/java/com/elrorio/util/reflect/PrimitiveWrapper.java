/*
 * Pairs a primitive class with its wrapper class, both required to be non-null, and holds the
 * static strictChecks flag that the reflection helpers read and MethodInvoker can change.
 */
package com.elrorio.util.reflect;

import com.elrorio.util.Preconditions;

public class PrimitiveWrapper {

    public final Class primitiveType;
    public final Class wrapperType;

    public PrimitiveWrapper(Class primitiveType, Class wrapperType) {
        Preconditions.checkNotNull(primitiveType);
        this.primitiveType = primitiveType;
        Preconditions.checkNotNull(wrapperType);
        this.wrapperType = wrapperType;
    }

    /**
     * Starts false, which is the setting under which lookups do full checks. It is a plain mutable
     * static shared by every caller.
     */
    public static boolean strictChecks = false;
}
