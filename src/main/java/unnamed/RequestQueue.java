/*
 * Queues requests for one cache dispatcher thread and four network dispatcher threads that share
 * the cache, network client and a delivery posting to the main looper. add tracks a request, gives
 * it a rising sequence number and puts it on the cache queue, and the cache dispatcher is also
 * given the network queue. finish drops a request from the tracked set. start creates the
 * dispatcher threads, and calling it again quits the existing ones first.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class RequestQueue {
    /**
     * Accesses are synchronized on the set itself; being a HashSet, adding the same request twice
     * keeps one entry.
     */
    public final Set currentRequests;
    public final PriorityBlockingQueue cacheQueue;
    public final PriorityBlockingQueue networkQueue;
    public final List finishedListeners;
    public final List requestListeners;
    public final RequestCache cache;
    public final NetworkClient network;
    public final MainThreadDelivery delivery;
    public final NetworkDispatchThread[] networkDispatchers;
    public CacheDispatchThread cacheDispatcher;
    /**
     * incrementAndGet makes the first request 1, then 2, and so on, and stays distinct under
     * concurrent add calls.
     */
    public final AtomicInteger sequenceNumber;

    public RequestQueue(RequestCache cache, NetworkClient network, int threadPoolSize) {
        MainThreadDelivery delivery = new MainThreadDelivery(new Handler(Looper.getMainLooper()));
        this.sequenceNumber = new AtomicInteger();
        this.currentRequests = new HashSet();
        this.cacheQueue = new PriorityBlockingQueue();
        this.networkQueue = new PriorityBlockingQueue();
        this.finishedListeners = new ArrayList();
        this.requestListeners = new ArrayList();
        this.cache = cache;
        this.network = network;
        // The array always has four slots, so start always runs four network threads.
        this.networkDispatchers = new NetworkDispatchThread[4];
        this.delivery = delivery;
    }

    public final QueuedRequest add(QueuedRequest request) {
        // The request is linked to this queue and tracked before it reaches the cache queue, where
        // a dispatcher thread may take it at once.
        request.setRequestQueue(this);
        synchronized (this.currentRequests) {
            this.currentRequests.add(request);
        }

        request.setSequence(this.sequenceNumber.incrementAndGet());
        request.addMarker("add-to-queue");
        // Event 0 marks the add and event 5 marks the finish; with no listeners registered,
        // sendEvent returns without doing anything.
        this.sendEvent(request, 0);
        this.cacheQueue.add(request);
        return request;
    }

    public final void finish(QueuedRequest request) {
        synchronized (this.currentRequests) {
            this.currentRequests.remove(request);
        }

        synchronized (this.finishedListeners) {
            Iterator iterator = this.finishedListeners.iterator();
            // a registered listener cannot be notified here and ends in an exception
            if (iterator.hasNext()) {
                Casts.checkCast(iterator.next());
                throw null;
            }
        }

        this.sendEvent(request, 5);
    }

    public final void sendEvent(QueuedRequest request, int event) {
        synchronized (this.requestListeners) {
            Iterator iterator = this.requestListeners.iterator();
            // a registered listener cannot be notified here and ends in an exception
            if (iterator.hasNext()) {
                Casts.checkCast(iterator.next());
                throw null;
            }
        }
    }

    public final void start() {
        // Old threads are told to quit before new ones are made, so a second start does not leave
        // earlier dispatchers running on the same queues.
        CacheDispatchThread oldCacheDispatcher = this.cacheDispatcher;
        if (oldCacheDispatcher != null) {
            oldCacheDispatcher.quit();
        }

        NetworkDispatchThread[] dispatchers = this.networkDispatchers;
        int count = dispatchers.length;

        for(int index = 0; index < count; index++) {
            NetworkDispatchThread oldDispatcher = dispatchers[index];
            if (oldDispatcher != null) {
                oldDispatcher.quit();
            }
        }

        // Only the cache dispatcher receives both queues, since it is handed the network queue
        // along with its own.
        this.cacheDispatcher = new CacheDispatchThread(this.cacheQueue, this.networkQueue, this.cache, this.delivery);
        this.cacheDispatcher.start();

        for(int index = 0; index < this.networkDispatchers.length; ++index) {
            NetworkDispatchThread dispatcher = new NetworkDispatchThread(this.networkQueue, this.network, this.cache, this.delivery);
            this.networkDispatchers[index] = dispatcher;
            dispatcher.start();
        }
    }
}
