/*
 * Fixed-capacity ring buffer of objects. While CollectionUtils.sharedFlag is unset, add writes at
 * count and advanceWrap sends count back to zero at capacity and sets wrapped, so later writes
 * overwrite the oldest slots. size reports the full capacity after a wrap and the write index
 * before one. Iteration hands the array, count and wrapped flag to CircularBufferIterator. clear
 * only resets the index and flag.
 */
package com.elrorio.util.collection;

import java.util.Iterator;

public class CircularBuffer<T> implements Iterable<T>
{
    private final T[] items;
    private int count;
    private boolean wrapped;
    private static final String[] messages = decode(new String[] { "", "", "" }, new int[] { 19, 9, 58, 87, 92 });


    public CircularBuffer(int capacity)
    {
        // A generic array cannot be created directly, so an Object array is cast. A capacity of
        // zero makes the first add throw ArrayIndexOutOfBoundsException.
        this.items = (T[]) new Object[capacity];
    }

    public void add(T item) {
        // With capacity 3, the third add brings count to 3; advanceWrap then sets it back to 0 and
        // sets wrapped, so the fourth add overwrites index 0.
        this.items[(this.count++)] = item;
        advanceWrap();
    }

    @Override
    public Iterator<T> iterator() {
        return new CircularBufferIterator(this.items, this.count, this.wrapped);
    }

    public int capacity() {
        return this.items.length;
    }

    public int size() {
        // Once wrapped, every slot holds a written value, so the capacity is the size rather than
        // the write index.
        return !CollectionUtils.sharedFlag && this.wrapped ? this.items.length : this.count;
    }

    public boolean isEmpty() {
        return CollectionUtils.sharedFlag ? (size() & 1) != 0 : size() == 0;
    }

    /**
     * Old references stay in the array, but resetting count and wrapped makes size 0 and the
     * iterator starts fresh.
     */
    public void clear() {
        this.count = 0;
        this.wrapped = false;
    }

    @Override
    public String toString()
    {
        return 
          messages[1] + com.elrorio.util.ArrayFormat.format(this.items) + messages[0] + this.count + messages[2] + this.wrapped + '}';
    }

    private void advanceWrap()
    {
        if (!CollectionUtils.sharedFlag) {
            if (this.count < this.items.length) return;
            this.count = 0;
        }
        this.wrapped = true;
    }

    private static String[] decode(String[] values, int[] key)
    {
        String[] decoded = new String[values.length];
        for (int index = 0; index < values.length; index++) {
            char[] chars = values[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                chars[position] = (char) (chars[position] ^ key[position % key.length]);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }
}
