/*
 * Wraps a Context and exposes the client registry for it. The three static accessors all delegate
 * to ContextHolder2.currentActivity, so they return the same object under different types.
 */
package unnamed;

import android.content.Context;

public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return this.context;
    }

    public static Context currentContext() {
        return ContextHolder2.currentActivity();
    }

    public static android.app.Activity currentActivity() {
        return ContextHolder2.currentActivity();
    }

    public static android.app.Activity topActivity() {
        return ContextHolder2.currentActivity();
    }

    /**
     * Looks the registry up by the held context on every call; nothing is cached here.
     */
    public final ClientRegistry getClientInstance() {
        return ClientRegistry.getInstance(this.context);
    }
}
