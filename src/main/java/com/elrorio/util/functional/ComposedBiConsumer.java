package com.elrorio.util.functional;

/**
 * Runs two consumers in order on the same pair. If first throws, second isn't called.
 */
public class ComposedBiConsumer<T, U> extends BiConsumer<T, U> {

    private BiConsumer<? super T, ? super U> first;
    private BiConsumer<? super T, ? super U> second;

    private ComposedBiConsumer(BiConsumer<? super T, ? super U> first, BiConsumer<? super T, ? super U> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(T left, U right){
        // second sees any changes first made to mutable arguments.
        first.accept(left, right);
        second.accept(left, right);
    }

    // Package-level entry to the private constructor; the tag is unused.
    ComposedBiConsumer(BiConsumer first, BiConsumer second, SyntheticTag2 tag) {
        this(first, second);
    }
}
