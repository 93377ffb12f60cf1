/*
 * Queues events for upload. send returns at once, and the work runs on the injected executor: it
 * looks up the backend named by the event context, lets that backend decorate the payload, and
 * then persists the payload and schedules it inside a guarded critical section. The callback is
 * told the outcome: null on success, or the exception when the backend is missing or a step
 * throws.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class EventUploader implements EventScheduler {
   public static final Logger LOGGER = Logger.getLogger(TransportService.class.getName());
   public final Executor executor;
   public final BackendLookup transportRegistry;
   public final CriticalSectionGuard scheduler;
   public final UploadScheduler eventStore;
   public final EventPersistence eventWriter;

   public EventUploader(Executor executor, BackendLookup transportRegistry, UploadScheduler eventStore, EventPersistence eventWriter, CriticalSectionGuard scheduler) {
      super();
      this.executor = executor;
      this.transportRegistry = transportRegistry;
      this.eventStore = eventStore;
      this.eventWriter = eventWriter;
      this.scheduler = scheduler;
   }

   private Object persistAndNotify(EventContext ev, EventPayload event) {
      this.eventWriter.persist(ev, event);
      this.eventStore.schedule(ev, 1);
      // The null return lets this method serve as the value-returning body passed to
      // runCriticalSection.
      return null;
   }

   private void scheduleEvent(EventContext dv, ScheduleCallback callback, EventPayload event) {
      try {
          EventBackend backend = this.transportRegistry.get(dv.getBackendName());
          // A missing backend is reported through the callback as an IllegalArgumentException, not
          // thrown, and nothing is persisted.
          if (backend == null) {
              String message = String.format("Transport backend '%s' is not registered", dv.getBackendName());
              LOGGER.warning(message);
              callback.onSchedule(new IllegalArgumentException(message));
              return;
          }
          EventPayload processed = backend.decorate(event);
          // Persisting and scheduling run together under the guard and use the decorated payload,
          // not the original one.
          this.scheduler.runCriticalSection(() -> persistAndNotify(dv, processed));
          // Success is signalled only after the critical section has returned without throwing.
          callback.onSchedule(null);
      } catch (Exception ex) {
          LOGGER.warning("Error scheduling event " + ex.getMessage());
          callback.onSchedule(ex);
      }

   }

   @Override
   public void send(EventContext ev, EventPayload event, ScheduleCallback callback) {
      this.executor.execute(() -> {
         scheduleEvent(ev, callback, event);
      });
   }
}
