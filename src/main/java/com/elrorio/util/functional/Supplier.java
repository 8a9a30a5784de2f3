/*
 * Serializable single-method interface producing a value of type R from get.
 */
package com.elrorio.util.functional;

import java.io.Serializable;

public interface Supplier<R> extends Serializable {

    R get();

}
