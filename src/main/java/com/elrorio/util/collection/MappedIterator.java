/*
 * Applies the mapper to each source item only when next is called and caches nothing; hasNext,
 * running out and any exception from the source all pass straight through.
 */
package com.elrorio.util.collection;

import com.elrorio.util.functional.Function;

import java.util.Iterator;

public class MappedIterator<T, R> implements Iterator<R> {

    private final Iterator<T> source;
    private final Function<? super T, ? extends R> mapper;

    public static <T, R> Iterator<R> of(Iterator<T> source, Function<? super T, ? extends R> mapper) {
        return new MappedIterator<>(source, mapper);
    }

    public MappedIterator(Iterator<T> source, Function<? super T, ? extends R> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public R next() {
        return mapper.apply(source.next());
    }

}
