/*
 * A pool of items that are created by submitting a factory to an executor. acquire first tops the
 * deque up to at least one entry, then takes from its head; release puts an item back at the head
 * so it is reused first.
 */
package unnamed;

import java.util.Deque;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingDeque;

public final class ObjectPool {
    public final Deque items = new LinkedBlockingDeque();
    public final Callable factory;
    public final TaskExecutor creator;

    public ObjectPool(Callable callable, TaskExecutor creator) {
        this.factory = callable;
        this.creator = creator;
    }

    public final synchronized PooledItem acquire() {
        ensureCapacity(1);
        return (PooledItem) this.items.poll();
    }

    public final synchronized void release(PooledItem checkout) {
        // addFirst makes the returned item the very next one that acquire polls.
        this.items.addFirst(checkout);
    }

    public final synchronized void ensureCapacity(int desired) {
        // Creates only the shortfall. For example, desired 1 with an empty deque creates one item;
        // with one or more items already present, missing is zero or negative and nothing is
        // created.
        int missing = desired - this.items.size();
        for (int i = 0; i < missing; i++) {
            this.items.add(this.creator.submit(this.factory));
        }
    }
}
