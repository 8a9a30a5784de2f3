/*
 * Adapts a BinaryFunction with a Boolean result to a BiPredicate whose test forwards both
 * arguments unchanged and returns the unboxed result.
 */
package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.BiPredicate;
import com.elrorio.util.functional.BinaryFunction;

public class BiFunctionToPredicate<F, S> extends BiPredicate<F, S> {

    private BinaryFunction<? super F, ? super S, Boolean> function;

    public static <F, S> BiPredicate<F, S> of(BinaryFunction<? super F, ? super S, Boolean> function) {
        return new BiFunctionToPredicate<>(function);
    }

    public BiFunctionToPredicate(BinaryFunction<? super F, ? super S, Boolean> function) {
        this.function = function;
    }

    @Override
    public boolean test(F first, S second) {
        // Unboxing here throws NullPointerException if the function returns null.
        return function.apply(first, second);
    }

}
