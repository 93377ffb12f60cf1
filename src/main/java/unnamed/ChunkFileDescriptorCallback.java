/*
 * Completes a task with the file descriptor that a bundle service returns under the
 * "chunk_file_descriptor" key.
 */
package unnamed;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ChunkFileDescriptorCallback extends TaskBundleCallback {
    public ChunkFileDescriptorCallback(BundleServiceClient client, TaskCompletionSource taskCompletionSource) {
        super(client, taskCompletionSource);
    }

    @Override
    public final void onBundleResult(Bundle bundle, Bundle extras) {
        super.onBundleResult(bundle, extras);
        // trySetResult does nothing if the task has already completed; an absent key yields a null
        // result.
        taskSource.trySetResult((ParcelFileDescriptor) bundle.getParcelable("chunk_file_descriptor"));
    }
}
