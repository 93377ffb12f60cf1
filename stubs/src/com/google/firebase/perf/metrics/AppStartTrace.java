// Stand-in for Firebase Performance's com.google.firebase.perf.metrics.AppStartTrace (not served).
// R8-shortened members the app calls: k() = the shared trace, u(Context) = register with the app,
// c = the Runnable that starts the trace on an executor. The stand-in only records the start time.
package com.google.firebase.perf.metrics;

import android.content.Context;

public final class AppStartTrace {
    private static final AppStartTrace INSTANCE = new AppStartTrace();

    private Context context;
    private long startedAt;

    private AppStartTrace() {}

    public static AppStartTrace k() {
        return INSTANCE;
    }

    public synchronized void u(Context context) {
        this.context = context;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public static final class c implements Runnable {
        private final AppStartTrace trace;

        public c(AppStartTrace trace) {
            this.trace = trace;
        }

        @Override
        public void run() {
            if (trace.startedAt == 0L) trace.startedAt = System.currentTimeMillis();
        }
    }
}
