/*
 * Adapts a Function with a Boolean result to a Consumer: accept calls apply with the value and
 * discards whatever it returns.
 */
package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.Consumer;
import com.elrorio.util.functional.Function;

public class FunctionToConsumer<V> extends Consumer<V> {

    private Function<? super V, Boolean> function;

    public static <V> Consumer<V> of(Function<? super V, Boolean> function) {
        return new FunctionToConsumer<>(function);
    }

    public FunctionToConsumer(Function<? super V, Boolean> function) {
        this.function = function;
    }

    @Override
    public void accept(V value) {
        function.apply(value);
    }

}
