/*
 * Adapts a Consumer to a Function: apply hands the value to accept, then returns null, which lets
 * the result type R be chosen freely by the caller.
 */
package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.Consumer;
import com.elrorio.util.functional.Function;

public class ConsumerToFunction<V, R> extends Function<V, R> {

    private Consumer<? super V> consumer;

    public static <V, R> Function<V, R> of(Consumer<? super V> consumer) {
        return new ConsumerToFunction<>(consumer);
    }

    public ConsumerToFunction(Consumer<? super V> consumer) {
        this.consumer = consumer;
    }

    @Override
    public R apply(V value) {
        this.consumer.accept(value);
        return null;
    }

}
