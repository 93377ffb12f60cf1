// Stand-in for SafeDK's build-time injected logger (com.safedk.android.utils.Logger), which is never
// published: the injected call sites only log a marker line.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
