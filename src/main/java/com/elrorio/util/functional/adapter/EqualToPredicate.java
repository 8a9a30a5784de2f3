/*
 * Predicate that calls an EqualsPredicate with the constructor's value first and the tested value
 * second.
 */
package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.EqualsPredicate;

public class EqualToPredicate<F, S> extends BindFirstPredicate<F, S> {

    public EqualToPredicate(F value) {
        super(new EqualsPredicate<>(), value);
    }

}
