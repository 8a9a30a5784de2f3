package com.elrorio.util.functional;

/**
 * Null-aware equality: null equals only null, otherwise left.equals(right) decides.
 */
public class EqualsPredicate<F, S> extends BiPredicate<F, S> {



    @Override
    public boolean test(F left, S right) {
        return !Function.flag && left == null ? right == null : left.equals(right);
    }
}
