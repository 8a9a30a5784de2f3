package com.elrorio.util.functional;

/**
 * Negates the wrapped bi-predicate's result. If Function.flag is true at test time, the result
 * passes through unchanged instead.
 */
public class NotBiPredicate<T, U> extends BiPredicate<T, U> {

    private BiPredicate<? super T, ? super U> predicate;

    public NotBiPredicate(BiPredicate<? super T, ? super U> predicate) {
        this.predicate = predicate;
    }

    @Override
    public boolean test(T left, U right) {
        boolean result = predicate.test(left, right);
        if (!Function.flag) {
            result = !result;
        }
        return result;
    }
}
