package com.elrorio.util.functional;

/**
 * True when left is an instance of the class passed as right. A null left gives false.
 */
public class InstanceOfPredicate<F> extends BiPredicate<F, Class> {


    public static <T> BiPredicate<T, Class> create() {
        return new InstanceOfPredicate<T>();
    }

    @Override
    public boolean test(F left, Class right) {
        return right.isInstance(left);
    }
}
