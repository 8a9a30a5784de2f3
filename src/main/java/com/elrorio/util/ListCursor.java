/*
 * Iterator over a list that also exposes its position. The cursor starts at -1, before the first
 * element, and next advances it and then returns the element at the new index. setCursor moves it
 * within a range checked against -1 and the list size, and reset returns it to -1 so iteration can
 * restart. current reads the element at the cursor without moving it.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * <p>Cursor which iterates over values in a list.</p>
 *
 * @param <T> value to iterate over.
 */
public class ListCursor<T> implements Iterator<T> {

    private static final int NO_INDEX = -1;

    private List<T> items;
    private int cursor;

    public ListCursor(Collection<T> values) {
        // In mode 0 a non-ArrayList collection is copied into a new ArrayList for indexed access;
        // an ArrayList is kept as is, so later changes to it show through the cursor.
        if (Preconditions.mode == 0 && !(values instanceof ArrayList)) {
            items = new ArrayList<>(values);
        } else {
            items = (ArrayList<T>) values;
        }
        // -1 means before the first element, so the first next() lands on index 0.
        cursor = NO_INDEX;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int index) {
        Preconditions.checkIndex(index, NO_INDEX, items.size(), labels[2]);
        this.cursor = index;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasNext() {
        int mode = Preconditions.mode;
        int position = cursor;
        int last = NO_INDEX;
        if (mode == 0) {
            // Before the first element, any nonempty list has a next element.
            if (position == NO_INDEX && items.size() > 0) {
                return true;
            }
            // Otherwise a next element exists while the cursor is below the last index: for size
            // 3, cursor 1 gives true and cursor 2 gives false; an empty list compares -1 < -1 and
            // gives false.
            last = items.size() - 1;
        }

        return position < last;
    }

    @Override
    public T next() {
        // The check comes before the increment, so the cursor stays unchanged when
        // NoSuchElementException is thrown at the end.
        checkHasNext();
        ++cursor;
        return current();
    }

    public T current() {
        // At -1, before any next() or after reset, items.get throws IndexOutOfBoundsException.
        return items.get(cursor);
    }

    public void reset() {
        // Goes through setCursor so the same range check applies.
        setCursor(NO_INDEX);
    }

    private static final String[] labels;

    // Restores the masked labels used in messages and by toString.
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 43;
                        break;
                    case 1:
                        key = 93;
                        break;
                    case 2:
                        key = 83;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 110;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        labels = decoded;
    }

    @Override
    public String toString() {
        return labels[0] + this.items + labels[1] + this.cursor + '}';
    }

    private void checkHasNext() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
    }
}
