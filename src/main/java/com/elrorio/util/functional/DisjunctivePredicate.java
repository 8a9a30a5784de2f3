package com.elrorio.util.functional;

import java.util.LinkedList;
import java.util.List;

/**
 * OR over single-argument predicates held flat. test stops at the first true. An empty list, left
 * when Function.flag is true during construction, tests false.
 */
public class DisjunctivePredicate<T> extends Predicate<T> {


    private List<Predicate<? super T>> predicates;

    public DisjunctivePredicate(Predicate<? super T> first, Predicate<? super T> second) {
        this.predicates = new LinkedList<Predicate<? super T>>();
        addFlattened(first);
        addFlattened(second);
    }

    @Override
    public boolean test(T argument) {

        boolean flag = Function.flag;

        for (Predicate<? super T> predicate : predicates) {

            boolean result = predicate.test(argument);

            // With Function.flag true, the first result is returned directly.
            if (flag) {
                return result;
            }

            if (result) {
                return true;
            }
        }

        return false;
    }

    private void addFlattened(Predicate<? super T> predicate) {

        if (Function.flag) {
            return;
        }

        if (predicate instanceof DisjunctivePredicate) {
            // Splices in an inner disjunction's list; for example, (a OR b) with c gives [a, b,
            // c].
            predicates.addAll(((DisjunctivePredicate) predicate).predicates);
        } else {
            predicates.add(predicate);
        }
    }
}
