package com.elrorio.util.functional;

/**
 * Function composition: apply feeds the argument to first and that result to second. For example,
 * with first x+1 and second x*2, input 3 gives 8.
 */
public class ComposedFunction<T, R, U> extends Function<T, U> {

    private Function<? super T, ? extends R> first;
    private Function<? super R, ? extends U> second;

    private ComposedFunction(Function<? super T, ? extends R> first, Function<? super R, ? extends U> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public U apply(T argument) {
        return second.apply(first.apply(argument));
    }

    // Package-level entry to the private constructor; the tag is unused.
    ComposedFunction(Function first, Function second, SyntheticTag tag) {
        this(first, second);
    }
}
