/*
 * Fixed-capacity ring of long values. While CollectionUtils.sharedFlag is unset, add writes at
 * count and advanceWrap returns count to zero on reaching capacity and sets wrapped, so each later
 * add replaces the oldest slot. size gives the capacity after a wrap and the write index before
 * one. LongCircularBufferIterator receives the array, count and flag for traversal.
 */
package com.elrorio.util.collection;

public class LongCircularBuffer
{
    private final long[] items;
    private int count;
    private boolean wrapped;
    private static final String[] messages = decode(new String[] { "", "", "" }, new int[] { 125, 77, 55, 50, 103 });


    public LongCircularBuffer(int capacity)
    {
        // Slots begin at zero; a capacity of zero makes the first add throw
        // ArrayIndexOutOfBoundsException.
        this.items = new long[capacity];
    }

    public void add(long item) {
        // With capacity 4, the fourth add wraps count back to 0, so the fifth value lands in slot
        // 0 while size stays 4.
        this.items[(this.count++)] = item;
        advanceWrap();
    }

    public LongIterator iterator() {
        return new LongCircularBufferIterator(this.items, this.count, this.wrapped);
    }

    public int capacity() {
        return this.items.length;
    }

    public int size() {
        // A wrapped buffer has every slot written, so its size is the full capacity.
        return !CollectionUtils.sharedFlag && this.wrapped ? this.items.length : this.count;
    }

    public boolean isEmpty() {
        return CollectionUtils.sharedFlag ? (size() & 1) != 0 : size() == 0;
    }

    public void clear() {
        // Values remain in the array; only the write index and flag go back to their starting
        // state.
        this.count = 0;
        this.wrapped = false;
    }

    @Override
    public String toString()
    {
        // The stored pieces go before the array text, the count and the wrapped flag, in index
        // order 1, 2, 0.
        return 
          messages[1] + com.elrorio.util.ArrayFormat.formatPrimitives(this.items) + messages[2] + this.count + messages[0] + this.wrapped + '}';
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
