/*
 * An Event that holds a target, info and data, all supplied at construction.
 */
package unnamed;

public final class EventListenerBinder implements Event {
    public final EventTarget target;
    public final EventInfo info;
    public final EventData data;

    public EventListenerBinder(EventTarget target, EventInfo info, EventData data) {
        this.target = target;
        this.info = info;
        this.data = data;
    }

    @Override
    public final void handle(Object payload) {
        EventPayload eventPayload = (EventPayload) payload;
    }
}
