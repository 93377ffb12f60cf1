// Stand-in for SafeDK's injected com.safedk.android.internal.DexBridge: remembers the application
// context handed over at Application.onCreate.
package com.safedk.android.internal;

import android.content.Context;

public final class DexBridge {
    private static Context appContext;

    private DexBridge() {}

    public static void appClassOnCreateBefore(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
