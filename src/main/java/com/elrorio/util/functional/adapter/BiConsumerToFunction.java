/*
 * Adapts a BiConsumer to a BinaryFunction: apply passes both arguments to accept in the same
 * order, then returns null, so the result type R can be anything.
 */
package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.BiConsumer;
import com.elrorio.util.functional.BinaryFunction;

public class BiConsumerToFunction<F, S, R> extends BinaryFunction<F, S, R> {

    private BiConsumer<? super F, ? super S> function;

    public static <F, S, R> BinaryFunction<F, S, R> of(BiConsumer<? super F, ? super S> consumer) {
        return new BiConsumerToFunction<>(consumer);
    }

    public BiConsumerToFunction(BiConsumer<? super F, ? super S> function) {
        this.function = function;
    }

    @Override
    public R apply(F first, S second) {
        this.function.accept(first, second);
        // No value is produced by the consumer, so every call yields null.
        return null;
    }

}
