package com.elrorio.util.functional;

import java.io.Serializable;

/**
 * Single-argument test with combinators. not wraps it in a NotPredicate. and and or fold the given
 * predicates onto this one, left to right, through ConjunctivePredicate or DisjunctivePredicate,
 * whose flattening keeps one flat list.
 */
public abstract class Predicate<V> implements Serializable {


    public static <V> Predicate<V> not(Predicate<? super V> predicate) {
        return new NotPredicate<V>(predicate);
    }

    public abstract boolean test(V argument);

    /**
     * With no arguments, this predicate is returned as is.
     */
    public Predicate<V> and(Predicate<? super V>... predicates) {

        boolean flag = Function.flag;

        Predicate<V> current = this;

        for (Predicate<? super V> predicate : predicates) {
            current = new ConjunctivePredicate<V>(current, predicate);
            // With Function.flag true, only the first predicate is combined.
            if (flag) {
                return current;
            }
        }

        return current;
    }

    public Predicate<V> or(Predicate<? super V>... predicates) {

        boolean flag = Function.flag;

        Predicate<V> current = this;

        for (Predicate<? super V> predicate : predicates) {
            current = new DisjunctivePredicate<V>(current, predicate);
            // Likewise, with Function.flag true, the fold stops after the first predicate.
            if (flag) {
                return current;
            }
        }

        return current;
    }
}
