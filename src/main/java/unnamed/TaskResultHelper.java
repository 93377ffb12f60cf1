/*
 * Completes a TaskCompletionSource from a Status. Success sets the result; failure sets the
 * exception that ApiExceptions.fromStatus builds. Either setter throws if the task is already
 * complete.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class TaskResultHelper {
    public static void completeTask(Status status, Object result, TaskCompletionSource taskCompletionSource) {
        if (status.isSuccess()) {
            taskCompletionSource.setResult(result);
        } else {
            taskCompletionSource.setException(ApiExceptions.fromStatus(status));
        }
    }
}
