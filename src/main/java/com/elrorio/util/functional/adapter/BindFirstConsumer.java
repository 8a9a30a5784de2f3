/*
 * Turns a BiConsumer into a one-argument Consumer by fixing its first argument; accept passes the
 * stored value first, the caller's value second.
 */
package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.BiConsumer;
import com.elrorio.util.functional.Consumer;

public class BindFirstConsumer<F, S> extends Consumer<S> {

    private BiConsumer<? super F, ? super S> consumer;
    private F bound;

    public BindFirstConsumer(BiConsumer<? super F, ? super S> consumer, F bound) {
        this.consumer = consumer;
        this.bound = bound;
    }

    @Override
    public void accept(S value) {
        consumer.accept(bound, value);
    }

}
