package com.elrorio.util.functional;

import java.util.LinkedList;
import java.util.List;

/**
 * AND over bi-predicates kept as one flat list. Nested conjunctions are spliced in, not nested,
 * and test evaluates them in order, stopping at the first false. If Function.flag is true during
 * construction, nothing is added and test returns true.
 */
public class ConjunctiveBiPredicate<T, U> extends BiPredicate<T, U> {

    private List<BiPredicate<? super T, ? super U>> predicates;

    public ConjunctiveBiPredicate(BiPredicate<? super T, ? super U> first, BiPredicate<? super T, ? super U> second) {
        this.predicates = new LinkedList<BiPredicate<? super T, ? super U>>();
        addFlattened(first);
        addFlattened(second);
    }

    @Override
    public boolean test(T left, U right) {

        boolean flag = Function.flag;

        for (BiPredicate<? super T, ? super U> predicate : predicates) {

            boolean result = predicate.test(left, right);

            // With Function.flag true, the first predicate's result alone decides.
            if (flag) {
                return result;
            }

            if (result == false) {
                return false;
            }
        }

        return true;
    }

    private void addFlattened(BiPredicate<? super T, ? super U> predicate) {

        if (Function.flag) {
            return;
        }

        if (predicate instanceof ConjunctiveBiPredicate) {
            // Example: combining (a AND b) with c stores [a, b, c] rather than [[a, b], c], so
            // each test call makes one pass.
            predicates.addAll(((ConjunctiveBiPredicate)predicate).predicates);
        } else {
            predicates.add(predicate);
        }
    }
}
