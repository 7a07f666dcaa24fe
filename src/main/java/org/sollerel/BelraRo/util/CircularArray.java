/*
 * Keeps up to a fixed number of non-null objects in insertion order in a ring buffer. elements is
 * a fixed-length array, head is the slot of the oldest element, tail is the slot the next add
 * writes to, and size counts the elements between them. Positions are logical, with 0 the oldest,
 * and get, contains, removal and the array copies turn them into slots with wrapIndex, which works
 * modulo the capacity. Once the buffer is full, add overwrites the oldest element instead of
 * growing. RingBufferIterator walks the same logical positions through get.
 */
package org.sollerel.BelraRo.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.RandomAccess;

public final class CircularArray implements Collection, Iterable, RandomAccess {
    /**
     * The array class the buffer was built from, such as String[].class; clear and toArrayPrefix
     * use it to allocate a fresh backing array of the same element type.
     */
    public final Class componentType;
    public Object[] elements;
    public int head;
    public int size = 0;
    public int tail;

    /**
     * cls must be an array class, since its component type is used to create the backing array; n
     * is the fixed capacity, and with n of zero every wrapIndex call divides by zero and throws
     * ArithmeticException.
     */
    public CircularArray(Class cls, int n) {
        this.tail = 0;
        this.head = 0;
        this.componentType = cls;
        Class innerType = cls.getComponentType();
        this.elements = (Object[]) cls.cast(Array.newInstance(innerType, n));
        return;
    }

    @Override
    public final boolean add(Object obj) {
        if (obj == null) {
            return false;
        }
        int currentSize = this.size;
        // When the buffer is full, head moves one slot so the oldest element is dropped and size
        // stays the same. Example with capacity 3 holding a, b, c in slots 0 to 2: adding d moves
        // head to 1, writes d to slot 0 and moves tail to 1, leaving b, c, d.
        if (currentSize == this.elements.length) {
            this.head = wrapIndex(this.head + 1);
        } else {
            this.size = currentSize + 1;
        }
        this.elements[this.tail] = obj;
        this.tail = wrapIndex(this.tail + 1);
        return true;
    }

    @Override
    public final boolean addAll(Collection c) {
        if (c.isEmpty()) {
            return false;
        }
        // Each element goes through add, so nulls are skipped and a full buffer drops its oldest
        // elements; true is returned for any non-empty input even if nothing was stored.
        for (Object object : c) {
            add(object);
        }
        return true;
    }

    @Override
    public final void clear() {
        this.head = 0;
        this.size = 0;
        this.tail = 0;
        int len = this.elements.length;
        Class cls = this.componentType;
        // A new backing array replaces the old one, so the references the old array held are
        // released.
        this.elements = (Object[]) cls.cast(Array.newInstance(cls.getComponentType(), len));
        return;
    }

    @Override
    public final boolean contains(Object object) {
        try {
            if (object == null) {
                // Only ClassCastException is caught below, so a null argument reaches the caller
                // as IllegalArgumentException.
                throw new IllegalArgumentException();
            }
            int i = 0;
            while (true) {
                if (i >= this.size) {
                    // -1 marks that the scan ran past the last element without a match.
                    i = -1;
                    break;
                }
                int wrapped = wrapIndex(this.head + i);
                if (object.equals(this.elements[wrapped])) {
                    break;
                }
                i++;
            }
            if (i != -1) {
                return true;
            }
            return false;
        } catch (ClassCastException unused) {
            return false;
        }
    }

    @Override
    public final boolean containsAll(Collection collection) {
        for (Object object : collection) {
            if (!contains(object)) {
                return false;
            }
        }
        return true;
    }

    public final boolean removeObject(Object object) {
        if (object == null) {
            throw new IllegalArgumentException();
        } else if (isEmpty()) {
            return false;
        } else {
            // The oldest element is checked first and is removed just by advancing head.
            if ((isEmpty() ? null : this.elements[this.head]) != null) {
                if ((isEmpty() ? null : this.elements[this.head]).equals(object)) {
                    if (!isEmpty()) {
                        Object[] objArr = this.elements;
                        int i = this.head;
                        objArr[i] = null;
                        this.head = wrapIndex(i + 1);
                        this.size--;
                    }
                    return true;
                }
            }
            // The newest element is checked next and is removed by moving tail back one slot.
            if (getLast() != null && getLast().equals(object) && !isEmpty()) {
                int i2 = wrapIndex(this.tail - 1);
                this.tail = i2;
                this.elements[i2] = null;
                this.size--;
                return true;
            }
            // Only positions 1 to size-2 are left. On a match, each later element moves one
            // position toward head and the last slot is cleared. Example with a, b, c, d: removing
            // b copies c to position 1 and d to position 2, then clears position 3, leaving a, c,
            // d.
            for (int i3 = 1; i3 < this.size - 1; i3++) {
                if (object.equals(get(i3))) {
                    for (int j = i3 + 1; j < this.size; j++) {
                        Object o = get(j);
                        if (o != null) {
                            this.elements[wrapIndex((this.head + j) - 1)] = o;
                        }
                    }
                    this.elements[wrapIndex(this.tail - 1)] = null;
                    this.tail = wrapIndex(this.tail - 1);
                    this.size--;
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public final boolean remove(Object obj) {
        try {
            return removeObject(obj);
        } catch (ClassCastException unused) {
            return false;
        }
    }

    @Override
    public final boolean removeAll(Collection c) {
        if (c.isEmpty()) {
            return false;
        }
        for (Object object : c) {
            remove(object);
        }
        return true;
    }

    @Override
    public final boolean retainAll(Collection c) {
        boolean changed = false;
        int n = 0;
        // n only advances when the element stays, because a removal shifts the following elements
        // down onto position n.
        while (n < this.size) {
            Object object = get(n);
            if (!c.contains(object)) {
                remove(object);
                changed = true;
            } else {
                n++;
            }
        }
        return changed;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final Object[] toArray() {
        Object[] arr = new Object[this.size];
        if (!isEmpty()) {
            // toArrayPrefix throws on an empty buffer through checkIndex(0), hence the isEmpty
            // guard here and in toArray(Object[]).
            System.arraycopy(toArrayPrefix(this.size), 0, arr, 0, this.size);
        }
        return arr;
    }

    public final Object getLast() {
        if (isEmpty()) {
            return null;
        }
        return this.elements[wrapIndex(this.tail - 1)];
    }

    public final void checkIndex(int n) {
        if (n < 0 || n >= this.size) {
            throw new IndexOutOfBoundsException(new StringBuilder("Index: ").append(n).append(", Size: ").append(this.size).toString());
        }
    }

    public final Object get(int i) {
        checkIndex(i);
        return this.elements[wrapIndex(this.head + i)];
    }

    /**
     * Copies the first length elements, oldest first, into slots 0 onward of a new CircularArray
     * with the same capacity, and returns that copy's backing array. The returned array is the
     * full capacity long, with null after the copied part; length must be between 1 and size.
     */
    public final Object[] toArrayPrefix(int length) {
        int arrayLen = this.elements.length;
        checkIndex(0);
        checkIndex(length - 1);
        int i = 0 + length;
        if (i < 0 || arrayLen < i) {
            throw new IllegalArgumentException();
        }
        CircularArray copy = new CircularArray(this.componentType, arrayLen);
        int destIndex = 0;
        for (int n = 0; n < length; n++) {
            copy.elements[destIndex] = this.elements[wrapIndex(this.head + n)];
            destIndex++;
        }
        copy.head = 0;
        copy.tail = i;
        copy.size = i;
        return copy.elements;
    }

    public final int wrapIndex(int n) {
        Object[] objArr = this.elements;
        // Java's % keeps the sign of the dividend, so negative results are shifted up by the
        // capacity. With capacity 5, wrapIndex(7) gives 2 and wrapIndex(-1) gives 4.
        int i = n % objArr.length;
        return i < 0 ? i + objArr.length : i;
    }

    @Override
    public final Object[] toArray(Object[] dest) {
        // A dest that is too short is replaced by a new array of its own runtime type, sized
        // exactly to size; a dest that is long enough is cleared first, so slots past size read
        // null.
        if (dest.length < this.size) {
            Class cls = dest.getClass();
            dest = (Object[]) cls.cast(Array.newInstance(cls.getComponentType(), this.size));
        } else {
            Arrays.fill(dest, (Object) null);
        }
        if (!isEmpty()) {
            System.arraycopy(toArrayPrefix(this.size), 0, dest, 0, this.size);
        }
        return dest;
    }

    @Override
    public final boolean isEmpty() {
        return this.size == 0;
    }

    @Override
    public final Iterator iterator() {
        return new RingBufferIterator(this);
    }

    @Override
    public final String toString() {
        if (isEmpty()) {
            // The empty case prints the whole backing array, one entry per slot of capacity.
            return Arrays.toString(this.elements);
        }
        StringBuilder builder = new StringBuilder("[");
        for (int n = 0; n < this.size; n++) {
            Object o = get(n);
            String s = o.toString();
            builder.append(s + ", ");
        }
        // The trailing separator is cut off. Example with a and b stored: "[a, b, " becomes "[a,
        // b" and then "[a, b]".
        int index = builder.lastIndexOf(", ");
        if (index >= 0) {
            builder.delete(index, builder.length());
        }
        builder.append("]");
        String result = builder.toString();
        return result;
    }
}
