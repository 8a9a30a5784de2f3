package com.elrorio.util.functional;

import java.io.Serializable;

public abstract class Function<V, R> implements Serializable {

    // Shared switch read by the condition classes to select their alternate paths.
    public static boolean enabled;

    public static boolean flag;

    public static <T, U> ConstantFunction<T, U> constant(U value) {
        return new ConstantFunction<>(value);
    }

    public abstract R apply(V value);

    public <U> Function<V, U> andThen(Function<? super R, ? extends U> after) {
        // Passes this function's result to after; the tag argument is passed as null.
        return new ComposedFunction<>(this, after, null);
    }

}
