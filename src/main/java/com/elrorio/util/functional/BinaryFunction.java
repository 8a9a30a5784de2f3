package com.elrorio.util.functional;

import java.io.Serializable;

/**
 * Serializable function of two arguments returning type R.
 */
public abstract class BinaryFunction<F, S, R> implements Serializable {

    public abstract R apply(F left, S right);
}
