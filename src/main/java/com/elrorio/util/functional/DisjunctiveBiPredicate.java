package com.elrorio.util.functional;

import java.util.LinkedList;
import java.util.List;

/**
 * OR over bi-predicates held flat. test stops at the first true and returns false otherwise. If
 * Function.flag is true during construction, the list stays empty and test returns false.
 */
public class DisjunctiveBiPredicate<T, U> extends BiPredicate<T, U> {

    private List<BiPredicate<? super T, ? super U>> predicates;

    public DisjunctiveBiPredicate(BiPredicate<? super T, ? super U> first, BiPredicate<? super T, ? super U> second) {
        this.predicates = new LinkedList<BiPredicate<? super T, ? super U>>();
        addFlattened(first);
        addFlattened(second);
    }

    @Override
    public boolean test(T left, U right) {

        boolean flag = Function.flag;

        for (BiPredicate<? super T, ? super U> predicate : predicates) {

            boolean result = predicate.test(left, right);

            // With Function.flag true, the first predicate alone decides.
            if (flag) {
                return result;
            }

            if (result) {
                return true;
            }
        }

        return false;
    }

    private void addFlattened(BiPredicate<? super T, ? super U> predicate) {

        if (Function.flag) {
            return;
        }

        if (predicate instanceof DisjunctiveBiPredicate) {
            // Example: combining (a OR b) with c stores [a, b, c].
            predicates.addAll(((DisjunctiveBiPredicate)predicate).predicates);
        } else {
            predicates.add(predicate);
        }
    }
}
