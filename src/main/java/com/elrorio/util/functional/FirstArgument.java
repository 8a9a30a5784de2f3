package com.elrorio.util.functional;

/**
 * Returns the left argument cast unchecked to R, ignoring the right one. A wrong R fails only
 * where the result is used.
 */
public class FirstArgument<F, S, R> extends BinaryFunction<F, S, R> {


    public static <F, S, R> BinaryFunction<F, S, R> create() {
        return new FirstArgument<F, S, R>();
    }

    @Override
    public R apply(F left, S right) {
        return (R) left;
    }
}
