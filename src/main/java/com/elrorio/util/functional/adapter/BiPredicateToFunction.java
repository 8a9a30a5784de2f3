/*
 * Adapts a BiPredicate to a BinaryFunction whose apply forwards both arguments to test and boxes
 * the primitive result, so it never returns null.
 */
package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.BiPredicate;
import com.elrorio.util.functional.BinaryFunction;

public class BiPredicateToFunction<F, S> extends BinaryFunction<F, S, Boolean> {

    private BiPredicate<? super F, ? super S> function;

    public static <F, S> BinaryFunction<F, S, Boolean> of(BiPredicate<? super F, ? super S> predicate) {
        return new BiPredicateToFunction<>(predicate);
    }

    public BiPredicateToFunction(BiPredicate<? super F, ? super S> function) {
        this.function = function;
    }

    @Override
    public Boolean apply(F first, S second) {
        return function.test(first, second);
    }

}
