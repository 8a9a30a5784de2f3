package com.elrorio.util.functional;

/**
 * Ignores its argument and returns the stored value, null included.
 */
public class ConstantFunction<T, U> extends Function<T, U> {


    private U value;

    public ConstantFunction(U value) {
        this.value = value;
    }

    @Override
    public U apply(T argument) {
        return value;
    }
}
