/*
 * Iterates a CircularArray from oldest to newest by logical position i through get, reading the
 * list's live size on each hasNext.
 */
package org.sollerel.BelraRo.util;

import java.util.Iterator;

public final class RingBufferIterator implements Iterator {
    public final CircularArray list;
    public int i;

    public RingBufferIterator(CircularArray a) {
        this.list = a;
        this.i = 0;
    }

    @Override
    public final boolean hasNext() {
        return this.i < this.list.size;
    }

    @Override
    public final Object next() {
        CircularArray a = this.list;
        int i = this.i;
        this.i = i + 1;
        return a.get(i);
    }

    @Override
    public final void remove() {
        // Steps back to the element last returned, so once it is removed the element that followed
        // sits at i and comes next.
        this.i--;
        this.list.removeObject(this.list.get(this.i));
    }
}
