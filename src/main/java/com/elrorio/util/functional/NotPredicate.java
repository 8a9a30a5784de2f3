package com.elrorio.util.functional;

/**
 * Negates the wrapped predicate, except while Function.flag is true, when its result is returned
 * unchanged.
 */
public class NotPredicate<T> extends Predicate<T> {

    private Predicate<? super T> predicate;

    public NotPredicate(Predicate<? super T> predicate) {
        this.predicate = predicate;
    }

    @Override
    public boolean test(T argument) {
        boolean result = predicate.test(argument);
        if (!Function.flag) {
            result = !result;
        }
        return result;
    }
}
