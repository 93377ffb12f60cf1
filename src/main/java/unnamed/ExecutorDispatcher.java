/*
 * Adapts a plain Executor into a coroutine-style dispatcher. dispatch runs tasks on that executor,
 * and delayed work uses it only when it is a ScheduledExecutorService; otherwise FallbackScheduler
 * takes over. A rejected submission cancels the task's context, and a rejected dispatch also
 * reruns on DispatcherRegistry.fallback(). Equality and hashing use the executor's identity, so
 * two dispatchers over the same executor compare equal.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ExecutorDispatcher extends CoroutineDispatcherBase implements ScheduledExecutor {
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
        ExecutorSupport.prepare(this.getExecutor());
    }

    public Executor getExecutor() {
        return executor;
    }

    /**
     * Keeps the RejectedExecutionException as the cause, so the original rejection stays visible
     * on the cancelled context.
     */
    public final void handleRejection(TaskContext coroutineContext, RejectedExecutionException rejectedExecutionException) {
        CancellationUtils.cancel(coroutineContext, CancellationExceptions.create("The task was rejected", rejectedExecutionException));
    }

    /**
     * Delay j is read as milliseconds. When the service rejects the task, this returns null
     * instead of throwing, after cancelling the context; callers treat null as the cue to use
     * FallbackScheduler.
     */
    public final ScheduledFuture scheduleOnService(ScheduledExecutorService scheduledExecutorService, Runnable runnable, TaskContext coroutineContext, long j) {
        try {
            return scheduledExecutorService.schedule(runnable, j, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            handleRejection(coroutineContext, e);
            return null;
        }
    }

    @Override
    public void close() {
        Executor executor = this.getExecutor();
        // Executors that are not an ExecutorService have no shutdown, so close leaves them
        // untouched.
        ExecutorService executorService = executor instanceof ExecutorService ? (ExecutorService) executor : null;
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    @Override
    public void dispatch(TaskContext context, Runnable runnable) {
        try {
            Executor executor = this.getExecutor();
            DispatchHooks.onDispatch();
            executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            DispatchHooks.onDispatch();
            this.handleRejection(context, e);
            DispatcherRegistry.fallback().dispatch(context, runnable);
        }
    }

    public boolean equals(Object other) {
        return (other instanceof ExecutorDispatcher) && ((ExecutorDispatcher) other).getExecutor() == this.getExecutor();
    }

    @Override
    public void setCallback(long timeMillis, PendingContinuation continuation) {
        Executor executor = this.getExecutor();
        ScheduledExecutorService scheduledExecutorService = executor instanceof ScheduledExecutorService ? (ScheduledExecutorService) executor : null;
        // The continuation goes to the service inside a ResumeTask built with this dispatcher.
        ScheduledFuture scheduledFuture = (scheduledExecutorService != null ? this.scheduleOnService(scheduledExecutorService, new ResumeTask(this, continuation), continuation.getContext(), timeMillis) : null);
        if (scheduledFuture != null) {
            CancellationUtils.cancelFutureOnCancel(continuation, scheduledFuture);
        } else {
            // Reached when the executor cannot schedule or the schedule was rejected; both cases
            // leave scheduledFuture null.
            FallbackScheduler.INSTANCE.setCallback(timeMillis, continuation);
        }
    }

    public int hashCode() {
        // identityHashCode matches equals, which compares executors with ==, not with equals().
        return System.identityHashCode(this.getExecutor());
    }

    @Override
    public CancelHandle scheduleDelayed(long timeMillis, Runnable runnable, TaskContext context) {
        ScheduledExecutorService scheduledExecutorService;
        Executor executor = this.getExecutor();
        boolean flag = executor instanceof ScheduledExecutorService;
        if (flag) {
            scheduledExecutorService = (ScheduledExecutorService) executor;
        } else {
            scheduledExecutorService = null;
        }
        ScheduledFuture scheduledFuture;
        if (scheduledExecutorService != null) {
            scheduledFuture = this.scheduleOnService(scheduledExecutorService, runnable, context, timeMillis);
        } else {
            scheduledFuture = null;
        }
        // Same fallback rule as setCallback: a null future, from a non-scheduling executor or a
        // rejection, sends the runnable to FallbackScheduler; otherwise the future is wrapped in a
        // FutureCancelHandle.
        return scheduledFuture != null ? new FutureCancelHandle(scheduledFuture) : FallbackScheduler.INSTANCE.scheduleDelayed(timeMillis, runnable, context);
    }

    public String toString() {
        return this.getExecutor().toString();
    }
}
