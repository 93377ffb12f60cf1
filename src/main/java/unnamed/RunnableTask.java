/*
 * Holds a Task and a Runnable in final fields set once by the constructor and read through two
 * getters.
 */
package unnamed;

public final class RunnableTask {
    public final Task task;
    public final Runnable runnable;

    public RunnableTask(Task task, Runnable runnable) {
        this.task = task;
        this.runnable = runnable;
    }

    public final Task getTask() {
        return this.task;
    }

    public final Runnable getRunnable() {
        return this.runnable;
    }
}
