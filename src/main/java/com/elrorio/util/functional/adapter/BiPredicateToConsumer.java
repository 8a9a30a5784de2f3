/*
 * Adapts a BinaryFunction with a Boolean result to a BiConsumer: accept calls apply with both
 * arguments and discards the returned Boolean.
 */
package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.BiConsumer;
import com.elrorio.util.functional.BinaryFunction;

public class BiPredicateToConsumer<F, S> extends BiConsumer<F, S> {

    private BinaryFunction<? super F, ? super S, Boolean> function;

    public static <F, S> BiConsumer<F, S> of(BinaryFunction<? super F, ? super S, Boolean> function) {
        return new BiPredicateToConsumer<>(function);
    }

    public BiPredicateToConsumer(BinaryFunction<? super F, ? super S, Boolean> function) {
        this.function = function;
    }

    @Override
    public void accept(F first, S second) {
        function.apply(first, second);
    }

}
