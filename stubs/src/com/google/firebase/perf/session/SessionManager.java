// Stand-in for Firebase Performance's com.google.firebase.perf.session.SessionManager (not served):
// gauge collection is not done on a JVM.
package com.google.firebase.perf.session;

public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private boolean gaugeCollectionInitialized;

    private SessionManager() {}

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void initializeGaugeCollection() {
        gaugeCollectionInitialized = true;
    }
}
