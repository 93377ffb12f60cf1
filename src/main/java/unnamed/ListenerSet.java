/*
 * Holds listener holders and runs queued events on one looper thread. queueEvent pairs an event
 * with a copy of the current listeners. flushEvents moves queued events into handlingEvents and
 * runs them in order; a flush started from inside a running event only appends, leaving the outer
 * loop to run them. flushEvents also puts message 0 at the front of the handler queue when none is
 * waiting, and dispatchMessage calls iterationFinished on each holder. addListener may run on any
 * thread under releasedLock, while queueEvent, flushEvents, release and removeListener check the
 * looper thread when throwsWhenUsingWrongThread is true.
 */
package unnamed;

import android.os.Looper;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerSet {
  public final Clock clock;
  public final CopyOnWriteArraySet listeners;
  public final PlayerState playerState;
  public final Object releasedLock;
  public final ArrayDeque handlingEvents;
  public final ArrayDeque queuedEvents;
  public final HandlerWrapper handler;
  public boolean released;
  public boolean throwsWhenUsingWrongThread;

  public ListenerSet(Looper looper, Clock clock, PlayerState playerState) {
    this(new CopyOnWriteArraySet<>(), looper, clock, playerState, true);
  }

  public ListenerSet(CopyOnWriteArraySet listeners, Looper looper, Clock clock, PlayerState playerState, boolean throwsWhenUsingWrongThread) {
    this.clock = clock;
    this.listeners = listeners;
    this.playerState = playerState;
    this.releasedLock = new Object();
    this.handlingEvents = new ArrayDeque();
    this.queuedEvents = new ArrayDeque();
    this.handler = clock.createHandler(looper, new HandlerCallback(this));
    this.throwsWhenUsingWrongThread = throwsWhenUsingWrongThread;
  }

  /**
   * Always returns true. The copy-on-write iterator walks a snapshot, so holders added or removed
   * during the loop do not change this pass.
   */
  public static boolean dispatchMessage(ListenerSet listenerSet, Message message) {
    Iterator it = listenerSet.listeners.iterator();
    while (it.hasNext()) {
      ListenerHolder listenerHolder = (ListenerHolder) it.next();
      listenerHolder.iterationFinished(listenerSet.playerState);
      // stop early when another flush message is already pending
      if (listenerSet.handler.hasMessages(0)) {
        break;
      }
    }
    return true;
  }

  /**
   * The new instance shares this listener set object, so adds and removes through either one are
   * seen by both.
   */
  public final ListenerSet withState(Looper looper, PlayerState playerState) {
    boolean throwsWhenUsingWrongThread = this.throwsWhenUsingWrongThread;
    return new ListenerSet(this.listeners, looper, this.clock, playerState, throwsWhenUsingWrongThread);
  }

  public final void addListener(Object obj) {
    synchronized (this.releasedLock) {
      if (this.released) {
        return;
      }
      this.listeners.add(new ListenerHolder(obj));
    }
  }

  public final void flushEvents() {
    assertThread();
    if (this.queuedEvents.isEmpty()) {
      return;
    }
    if (!this.handler.hasMessages(0)) {
      HandlerWrapper handlerWrapper = this.handler;
      handlerWrapper.sendMessageAtFrontOfQueue(handlerWrapper.obtainMessage(0));
    }
    // A non-empty handlingEvents means a flush is already running lower on the stack. The new
    // events are only appended for that loop to run, which keeps them in queue order.
    boolean recursiveFlush = !this.handlingEvents.isEmpty();
    this.handlingEvents.addAll(this.queuedEvents);
    this.queuedEvents.clear();
    if (recursiveFlush) {
      return;
    }
    // Each event stays at the head until it finishes, so a flush it triggers sees a non-empty
    // deque and does not start a second loop.
    while (!this.handlingEvents.isEmpty()) {
      ((Runnable) this.handlingEvents.peekFirst()).run();
      this.handlingEvents.removeFirst();
    }
  }

  public final void queueEvent(int eventFlag, Event event) {
    assertThread();
    CopyOnWriteArraySet listenerSnapshot = new CopyOnWriteArraySet(this.listeners);
    QueuedEvent queuedEvent = new QueuedEvent(listenerSnapshot, eventFlag, event);
    this.queuedEvents.add(queuedEvent);
  }

  public final void release() {
    assertThread();
    synchronized (this.releasedLock) {
      this.released = true;
    }
    Iterator it = this.listeners.iterator();
    while (it.hasNext()) {
      ((ListenerHolder) it.next()).release(this.playerState);
    }
    this.listeners.clear();
  }

  /**
   * Every holder whose listener equals obj is released and removed, not just the first.
   */
  public final void removeListener(Object obj) {
    assertThread();
    Iterator it = this.listeners.iterator();
    while (it.hasNext()) {
      ListenerHolder listenerHolder = (ListenerHolder) it.next();
      if (listenerHolder.listener.equals(obj)) {
        listenerHolder.release(this.playerState);
        this.listeners.remove(listenerHolder);
      }
    }
  }

  public final void assertThread() {
    if (!this.throwsWhenUsingWrongThread) {
      return;
    }
    HandlerWrapper handlerWrapper = this.handler;
    Assertions.checkState(Thread.currentThread() == handlerWrapper.getLooper().getThread());
  }
}
