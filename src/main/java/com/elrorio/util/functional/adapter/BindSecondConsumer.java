/*
 * Turns a BiConsumer into a one-argument Consumer by fixing its second argument; accept passes the
 * caller's value first, the stored value second.
 */
package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.BiConsumer;
import com.elrorio.util.functional.Consumer;

public class BindSecondConsumer<F, S> extends Consumer<F> {

    private BiConsumer<? super F, ? super S> consumer;
    private S bound;

    public BindSecondConsumer(BiConsumer<? super F, ? super S> consumer, S bound) {
        this.consumer = consumer;
        this.bound = bound;
    }

    @Override
    public void accept(F value) {
        consumer.accept(value, bound);
    }

}
