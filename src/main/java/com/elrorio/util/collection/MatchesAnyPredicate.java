package com.elrorio.util.collection;

import com.elrorio.util.functional.BiPredicate;
import com.elrorio.util.functional.Predicate;

import java.util.Collection;

/**
 * True for a value that stands in the given relation to at least one of the items.
 */
class MatchesAnyPredicate<T, U> extends Predicate<T> {

    private final Collection<U> items;
    private final BiPredicate<? super T, ? super U> relation;

    // The tag argument is not used; callers pass null.
    MatchesAnyPredicate(Collection<U> items, BiPredicate<? super T, ? super U> relation, Object tag) {
        this.items = items;
        this.relation = relation;
    }

    /**
     * Stops at the first item in the relation. An empty collection always gives false. The
     * collection is read on every test, so later changes to it count.
     */
    @Override
    public boolean test(T value) {
        for (U item : items) {
            if (relation.test(value, item)) return true;
        }
        return false;
    }

}
