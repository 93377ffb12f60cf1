/*
 * Runnable that executes its AdTask only when the ad flag is on and the runtime check passes.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zzba;

public final class ConditionalTaskRunner implements Runnable {
    public final AdTask task;

    public ConditionalTaskRunner(AdTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // The && short-circuits, so RuntimeCheck.isSupported() is not consulted while the flag is
        // off.
        if (((Boolean) zzba.zzc().a(AdFlags.CONDITIONAL_TASK_ENABLED)).booleanValue() && RuntimeCheck.isSupported()) {
            this.task.execute();
        }
    }
}
