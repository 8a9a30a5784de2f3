/*
 * Adapts a Predicate to a Function whose apply boxes the primitive result of test, so it never
 * returns null.
 */
package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.Function;
import com.elrorio.util.functional.Predicate;

public class PredicateToFunction<V> extends Function<V, Boolean> {

    private Predicate<? super V> predicate;

    public static <V> Function<V, Boolean> of(Predicate<? super V> predicate) {
        return new PredicateToFunction<>(predicate);
    }

    public PredicateToFunction(Predicate<? super V> predicate) {
        this.predicate = predicate;
    }

    @Override
    public Boolean apply(V value) {
        return predicate.test(value);
    }

}
