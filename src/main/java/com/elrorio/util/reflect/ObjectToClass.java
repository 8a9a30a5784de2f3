/*
 * Maps a value to its runtime class, giving null for a null value while
 * PrimitiveWrapper.strictChecks is false; invokeByName uses it to derive argument types.
 */
package com.elrorio.util.reflect;

import com.elrorio.util.functional.Function;

public class ObjectToClass extends Function<Object, Class> {

    @Override
    public Class apply(Object o) {
        if (PrimitiveWrapper.strictChecks || (o != null)) {
            return o.getClass();
        } else {
            return null;
        }
    }
}
