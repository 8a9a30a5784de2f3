package com.elrorio.util.functional;

/**
 * Applies a Function to an internally stored value
 * @param <V> type of the function's argument e.g. f(V) -> R
 * @param <R> return type of the applied function f(V) -> R
 */
public class ApplyValueFunction<V, R> extends Function<Function<V, R>, R> {

    private V value;

    public ApplyValueFunction(V value) {
        this.value = value;
    }

    @Override
    public R apply(Function<V, R> function) {
        return function.apply(value);
    }
}
