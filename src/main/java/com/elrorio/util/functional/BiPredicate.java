package com.elrorio.util.functional;

import com.elrorio.inet.sftp.protocol.messages.Message;

import java.io.Serializable;

/**
 * Two-argument test with combinators. not wraps it in a NotBiPredicate. and and or fold the given
 * predicates onto this one, left to right, through the conjunctive or disjunctive classes.
 * Function.flag is read once per call; when it is true, the fold stops after the first predicate.
 */
public abstract class BiPredicate<F, S> implements Serializable {


    public static <F, S> BiPredicate<F, S> not(BiPredicate<? super F, ? super S> predicate) {
        return new NotBiPredicate<F, S>(predicate);
    }

    public abstract boolean test(F left, S right);

    /**
     * With no arguments, this predicate is returned unchanged.
     */
    public BiPredicate<F, S> and(BiPredicate<? super F, ? super S>... predicates) {

        boolean flag = Function.flag;

        BiPredicate<F, S> current = this;

        for (BiPredicate<? super F, ? super S> predicate : predicates) {
            current = new ConjunctiveBiPredicate<F, S>(current, predicate);
            if (flag) {
                break;
            }
        }

        // When Message.flag is nonzero, a call to and also inverts Function.flag for everything
        // that reads it later.
        if (Message.flag != 0) {
            Function.flag = !flag;
        }

        return current;
    }

    public BiPredicate<F, S> or(BiPredicate<? super F, ? super S>... predicates) {

        boolean flag = Function.flag;

        BiPredicate<F, S> current = this;

        for (BiPredicate<? super F, ? super S> predicate : predicates) {
            current = new DisjunctiveBiPredicate<F, S>(current, predicate);
            if (flag) {
                return current;
            }
        }

        return current;
    }
}
