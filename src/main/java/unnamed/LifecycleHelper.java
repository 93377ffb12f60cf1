/*
 * Thread-safe holder around one lazily created ActivityTracker, from which it reads the current
 * Activity and Context. Every member locks on lock, so listeners can be added before init and are
 * kept by the same tracker that init later attaches to the Application. Both getters return null
 * until a tracker exists.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public final class LifecycleHelper {
    public final Object lock = new Object();
    public ActivityTracker tracker = null;
    /**
     * Set only after a successful attach, so init can be called again after a failed attempt.
     */
    public boolean initialized = false;

    public final Activity getActivity() {
        synchronized (this.lock) {
            ActivityTracker activityTracker = this.tracker;
            if (activityTracker != null) {
                return activityTracker.getActivity();
            }
            return null;
        }
    }

    public final Context getContext() {
        synchronized (this.lock) {
            ActivityTracker activityTracker = this.tracker;
            if (activityTracker != null) {
                return activityTracker.getContext();
            }
            return null;
        }
    }

    public final void addListener(ActivityListener listener) {
        synchronized (this.lock) {
            // Creates the tracker on first use, so listeners registered before init are not lost.
            if (this.tracker == null) {
                this.tracker = new ActivityTracker();
            }
            this.tracker.addListener(listener);
        }
    }

    public final void init(Context context) {
        synchronized (this.lock) {
            if (!this.initialized) {
                Context applicationContext = context.getApplicationContext();
                // Falls back to the given context when it reports no application context.
                if (applicationContext == null) {
                    applicationContext = context;
                }
                Context context2 = applicationContext;
                Application application = null;
                if (context2 instanceof Application) {
                    application = (Application) context2;
                }
                // Attaching needs an Application; otherwise the error is logged and initialized
                // stays false.
                if (application == null) {
                    AdLogger.error("Can not cast Context to Application");
                    return;
                }
                if (this.tracker == null) {
                    this.tracker = new ActivityTracker();
                }
                // Both the Application and the original context are passed. Once this succeeds,
                // later init calls are ignored.
                this.tracker.attach(application, context);
                this.initialized = true;
            }
        }
    }

    public final void removeListener(ActivityListener listener) {
        synchronized (this.lock) {
            ActivityTracker activityTracker = this.tracker;
            // Removing a listener before any tracker exists is a no-op.
            if (activityTracker != null) {
                activityTracker.removeListener(listener);
            }
        }
    }
}
