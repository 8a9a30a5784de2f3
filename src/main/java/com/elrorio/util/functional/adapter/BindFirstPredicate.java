/*
 * Turns a BiPredicate into a one-argument Predicate by fixing its first argument: with bound x,
 * test(y) returns predicate.test(x, y).
 */
package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.BiPredicate;
import com.elrorio.util.functional.Predicate;

public class BindFirstPredicate<F, S> extends Predicate<S> {

    private BiPredicate<? super F, ? super S> predicate;
    private F bound;

    public BindFirstPredicate(BiPredicate<? super F, ? super S> predicate, F bound) {
        this.bound = bound;
        this.predicate = predicate;
    }

    @Override
    public boolean test(S value) {
        return predicate.test(this.bound, value);
    }

}
