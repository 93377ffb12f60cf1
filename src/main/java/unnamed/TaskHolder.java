/*
 * Bundles a FlowSource, an int priority, an OverflowPolicy and a TaskContext in final fields set
 * once at construction.
 */
package unnamed;

public final class TaskHolder {

    public final FlowSource source;
    public final int priority;
    public final OverflowPolicy callback;
    public final TaskContext context;

    public TaskHolder(FlowSource source, int priority, OverflowPolicy callback, TaskContext context) {
        this.source = source;
        this.priority = priority;
        this.callback = callback;
        this.context = context;
    }
}
