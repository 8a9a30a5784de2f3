package com.elrorio.util.functional;

/**
 * Returns the right argument cast unchecked to R, ignoring the left one.
 */
public class SecondArgument<F, S, R> extends BinaryFunction<F, S, R> {

    public static <F, S, R> BinaryFunction<F, S, R> create() {
        return new SecondArgument<F, S, R>();
    }

    @Override
    public R apply(F left, S right) { return (R) right; }
}
