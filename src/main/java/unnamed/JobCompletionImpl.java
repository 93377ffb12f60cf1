/*
 * Job handle that can be completed normally with the unit value or exceptionally with a throwable,
 * both through completeWith. At construction it links to its parent and records once whether any
 * job up the parent chain is cancellable. isCancellable returns that stored answer.
 */
package unnamed;

public class JobCompletionImpl extends JobBase implements CompletableHandle {
    public final boolean cancellable;

    public JobCompletionImpl(CoroutineJob parent) {
        super(true);
        initParent(parent);
        // Computed once, right after initParent. Later changes to the chain are not reflected.
        cancellable = isInheritedCancellable();
    }

    /**
     * Starts from this job's state and follows each ParentLinkNode to its job, returning true at
     * the first cancellable one. A state that is not a link, or a link with no job, ends the walk
     * with false.
     */
    public final boolean isInheritedCancellable() {
        StateEntry state = getStateValue();
        LinkedJobNode jobNode = state instanceof ParentLinkNode ? (ParentLinkNode) state : null;
        if (jobNode == null) {
            return false;
        }
        JobBase job = jobNode.getJob();
        if (job == null) {
            return false;
        }
        do {
            if (job.isCancellable()) {
                return true;
            }

            StateEntry nextState = job.getStateValue();
            jobNode = nextState instanceof ParentLinkNode ? (ParentLinkNode) nextState : null;
            if (jobNode == null) {
                return false;
            }
            job = jobNode.getJob();
        } while (job != null);

        return false;
    }

    @Override
    public boolean isCancellable() {
        return cancellable;
    }

    @Override
    public boolean isImmediate() {
        return true;
    }

    @Override
    public boolean cancel(Throwable exception) {
        // The exception is wrapped in an ExceptionalCompletion, and the method returns whatever
        // completeWith reports.
        return completeWith(new ExceptionalCompletion(exception, false, 2, null));
    }

    @Override
    public boolean complete() {
        return completeWith(UnitValue.INSTANCE);
    }
}
