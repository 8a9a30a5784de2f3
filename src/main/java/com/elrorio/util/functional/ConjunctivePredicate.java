package com.elrorio.util.functional;

import java.util.LinkedList;
import java.util.List;

/**
 * AND over single-argument predicates stored flat, tested in order and stopping at the first
 * false. An empty list, left when Function.flag is true during construction, tests true.
 */
public class ConjunctivePredicate<T> extends Predicate<T> {


    private List<Predicate<? super T>> predicates;

    public ConjunctivePredicate(Predicate<? super T> first, Predicate<? super T> second) {
        this.predicates = new LinkedList<Predicate<? super T>>();
        addFlattened(first);
        addFlattened(second);
    }

    @Override
    public boolean test(T argument) {

        boolean flag = Function.flag;

        for (Predicate<? super T> predicate : predicates) {

            boolean result = predicate.test(argument);

            // With Function.flag true, the first predicate's result is returned as is.
            if (flag) {
                return result;
            }

            if (result == false) {
                return false;
            }
        }

        return true;
    }

    private void addFlattened(Predicate<? super T> predicate) {

        if (Function.flag) {
            return;
        }

        if (predicate instanceof ConjunctivePredicate) {
            // Splices in an inner conjunction's list; for example, (a AND b) with c becomes [a, b,
            // c].
            predicates.addAll(((ConjunctivePredicate) predicate).predicates);
        } else {
            predicates.add(predicate);
        }
    }
}
