/*
 * Abstract serializable one-argument consumer; andThen builds a ChainedConsumer that passes each
 * value to this, then to after.
 */
package com.elrorio.util.functional;

import java.io.Serializable;

public abstract class Consumer<V> implements Serializable {

    public abstract void accept(V value);

    public Consumer<V> andThen(Consumer<? super V> after) {
        return new ChainedConsumer<>(this, after, null);
    }

}
