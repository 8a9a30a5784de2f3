/*
 * Turns a BiPredicate into a one-argument Predicate by fixing its second argument: with bound y,
 * test(x) returns predicate.test(x, y).
 */
package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.BiPredicate;
import com.elrorio.util.functional.Predicate;

public class BindSecondPredicate<F, S> extends Predicate<F> {

    private BiPredicate<? super F, ? super S> predicate;
    private S bound;
    public static int count;

    public BindSecondPredicate(BiPredicate<? super F, ? super S> predicate, S bound) {
        this.bound = bound;
        this.predicate = predicate;
    }

    @Override
    public boolean test(F value) {
        return predicate.test(value, this.bound);
    }

}
