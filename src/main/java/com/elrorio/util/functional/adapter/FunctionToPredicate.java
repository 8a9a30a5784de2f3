/*
 * Adapts a Function with a Boolean result to a Predicate whose test returns the unboxed result of
 * apply.
 */
package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.Function;
import com.elrorio.util.functional.Predicate;

public class FunctionToPredicate<V> extends Predicate<V> {

    private Function<? super V, Boolean> function;

    public static <V> Predicate<V> of(Function<? super V, Boolean> function) {
        return new FunctionToPredicate<>(function);
    }

    public FunctionToPredicate(Function<? super V, Boolean> function) {
        this.function = function;
    }

    @Override
    public boolean test(V value) {
        // Unboxing here throws NullPointerException if the function returns null.
        return function.apply(value);
    }

}
