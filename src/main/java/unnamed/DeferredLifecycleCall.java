/*
 * Runnable that brings a LifecycleCallback up to date with its lifecycle fragment. It replays the
 * callback methods in lifecycle order, as far as the fragment's zzd.t value reaches.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.zzd;

public final class DeferredLifecycleCall implements Runnable {
    public final zzd lifecycleFragment;
    public final LifecycleCallback callback;
    public final String key;

    public DeferredLifecycleCall(zzd fragment, LifecycleCallback lifecycleCallback, String str) {
        this.lifecycleFragment = fragment;
        this.callback = lifecycleCallback;
        this.key = str;
    }

    @Override
    public final void run() {
        // Each check below is independent and ordered. A value of 3 replays onCreate, onStart and
        // onResume, a value of 5 also calls onStop and onDestroy, and 0 calls nothing.
        if (zzd.t(this.lifecycleFragment) > 0) {
            LifecycleCallback lifecycleCallback = this.callback;
            Bundle bundle = null;
            // onCreate gets the Bundle stored under key in zzd.u's result when that result exists,
            // and null otherwise.
            if (zzd.u(this.lifecycleFragment) != null) {
                bundle = zzd.u(this.lifecycleFragment).getBundle(this.key);
            }
            lifecycleCallback.onCreate(bundle);
        }
        if (zzd.t(this.lifecycleFragment) >= 2) {
            this.callback.onStart();
        }
        if (zzd.t(this.lifecycleFragment) >= 3) {
            this.callback.onResume();
        }
        if (zzd.t(this.lifecycleFragment) >= 4) {
            this.callback.onStop();
        }
        if (zzd.t(this.lifecycleFragment) >= 5) {
            this.callback.onDestroy();
        }
    }
}
