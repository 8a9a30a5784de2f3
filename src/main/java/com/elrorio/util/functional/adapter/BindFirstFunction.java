/*
 * Turns a BinaryFunction into a one-argument Function by fixing its first argument: with bound x,
 * apply(y) returns function.apply(x, y).
 */
package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.BinaryFunction;
import com.elrorio.util.functional.Function;

public class BindFirstFunction<F, S, R> extends Function<S, R> {

    private BinaryFunction<? super F, ? super S, ? extends R> function;
    private F bound;

    public BindFirstFunction(BinaryFunction<? super F, ? super S, ? extends R> function, F bound) {
        this.function = function;
        this.bound = bound;
    }

    @Override
    public R apply(S value) {
        return function.apply(bound, value);
    }

}
