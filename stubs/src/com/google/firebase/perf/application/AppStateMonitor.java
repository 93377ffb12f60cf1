// Stand-in for Firebase Performance's com.google.firebase.perf.application.AppStateMonitor (not
// served). The app calls its R8-shortened members: b() = the shared monitor, i(Context) = register
// for activity callbacks, j(callback) = add an app-state callback.
package com.google.firebase.perf.application;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AppStateMonitor {
    private static final AppStateMonitor INSTANCE = new AppStateMonitor();

    private Context context;
    private final List<Object> callbacks = new ArrayList<>();

    private AppStateMonitor() {}

    public static AppStateMonitor b() {
        return INSTANCE;
    }

    public synchronized void i(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public synchronized void j(Object callback) {
        callbacks.add(callback);
    }
}
