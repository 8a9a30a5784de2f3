package com.elrorio.util.functional;

import java.io.Serializable;

/**
 * Two-argument action. andThen returns a consumer running this one, then the given one, on the
 * same pair.
 */
public abstract class BiConsumer<F, S> implements Serializable {

    public abstract void accept(F left, S right);

    public BiConsumer<F, S> andThen(BiConsumer<? super F, ? super S> consumer) {
        return new ComposedBiConsumer<F, S>(this, consumer, null);
    }
}
