/*
 * Walks a long arithmetic progression from first toward last by step, yielding first, first+step
 * and so on, ending once it yields last itself.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class LongRangeIterator extends AbstractLongIterator {
    public final long step;
    public final long end;
    public boolean hasRemaining;
    public long next;

    public LongRangeIterator(final long first, final long last, final long step) {
        this.step = step;
        this.end = last;
        boolean inRange = true;
        boolean hasElements;
        if (step > 0L) {
            hasElements = first <= last ? inRange : false;
        } else {
            hasElements = first >= last ? inRange : false;
        }

        this.hasRemaining = hasElements;
        // When empty, next is set to last, so the first nextLong call takes the end branch and
        // throws NoSuchElementException.
        this.next = this.hasRemaining ? first : last;
    }

    @Override
    public boolean hasNext() {
        return this.hasRemaining;
    }

    @Override
    public long nextLong() {
        long value = this.next;
        // Finishing needs a value to land exactly on end, so last must be reachable from first in
        // whole steps, e.g. 1 to 7 by 3 yields 1, 4, 7.
        if (value == this.end) {
            if (!this.hasRemaining) {
                throw new NoSuchElementException();
            }

            this.hasRemaining = false;
        } else {
            this.next = value + this.step;
        }

        return value;
    }
}
