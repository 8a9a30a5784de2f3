/*
 * Binds a Class as the second argument of the same-named predicate in the parent package.
 */
package com.elrorio.util.functional.adapter;


public class InstanceOfPredicate<T> extends BindSecondPredicate<T, Class> {

    public InstanceOfPredicate(Class type) {
        super(new com.elrorio.util.functional.InstanceOfPredicate<>(), type);
    }

}
