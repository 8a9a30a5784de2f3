package com.elrorio.util.functional;

/**
 * Calls first and then second with the same value; if first throws, second is not called.
 */
public class ChainedConsumer<T> extends Consumer<T> {

    private Consumer<? super T> first;
    private Consumer<? super T> second;

    /**
     * Reachable only through the tagged constructor below, which Consumer.andThen uses.
     */
    private ChainedConsumer(Consumer<? super T> first, Consumer<? super T> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(T value) {
        // Order matters: second sees any side effects first has already made.
        first.accept(value);
        second.accept(value);
    }

    // Package-level entry point used by Consumer.andThen; the tag argument is not used.
    ChainedConsumer(Consumer first, Consumer second, ConstructorTag tag) {
        this(first, second);
    }

}
