/*
 * Job whose unhandled failures are passed, with its context, to CoroutineExceptionLogger.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public class ReportingCoroutine extends ExceptionHandlerJob {
    public ReportingCoroutine(CoroutineContext coroutineContext, boolean active) {
        super(coroutineContext, true, active);
    }

    @Override
    public boolean handleJobException(Throwable exception) {
        // Returning true tells the job machinery the exception was dealt with here.
        CoroutineExceptionLogger.handleException(getContext(), exception);
        return true;
    }
}
