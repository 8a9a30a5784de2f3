/*
 * Turns a BinaryFunction into a one-argument Function by fixing its second argument: with bound y,
 * apply(x) returns function.apply(x, y).
 */
package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.BinaryFunction;
import com.elrorio.util.functional.Function;

public class BindSecondFunction<F, S, R> extends Function<F, R> {

    private BinaryFunction<? super F, ? super S, ? extends R> function;
    private S bound;

    public BindSecondFunction(BinaryFunction<? super F, ? super S, ? extends R> function, S bound) {
        this.function = function;
        this.bound = bound;
    }

    @Override
    public R apply(F value) {
        return function.apply(value, bound);
    }

}
