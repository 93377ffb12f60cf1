/*
 * Adds a draw listener to the decor view of each started activity until one of them draws. The
 * first draw posts a task that flushes the profiler, sets firstDrawDone, removes that listener and
 * clears the watched set. After the flag is set, later starts return at once. Activities are held
 * in a weak-keyed set so watching them doesn't keep them alive.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Reports the first frame drawn by any watched activity once, then stops watching.
 */
public final class FirstDrawTracker implements ActivityCallbacks {
   /**
    * Volatile so the write from the posted task is seen by later onActivityStarted calls.
    */
   public volatile boolean firstDrawDone;
   public final Set<Activity> watchedActivities = Collections.newSetFromMap(new WeakHashMap<>());

   public static void removeDrawListener(final View decorView, final ViewTreeObserver.OnDrawListener listener) {
      decorView.getViewTreeObserver().removeOnDrawListener(listener);
   }

   @Override
   public void onActivityStarted(Activity activity) {
      if (this.firstDrawDone) {
         return;
      }

      // add returns false for an activity already watched, so restarting it doesn't stack a second
      // listener.
      if (!this.watchedActivities.add(activity)) {
         return;
      }

      final View decorView = activity.getWindow().getDecorView();
      ViewTreeObserver.OnDrawListener drawListener = new ViewTreeObserver.OnDrawListener() {
         @Override
         public void onDraw() {
            final ViewTreeObserver.OnDrawListener currentListener = this;
            // Removal is deferred because a draw listener can't be removed from inside its own
            // onDraw call.
            ThreadUtils.post(new Runnable() {
               @Override
               public void run() {
                  Profiler.getInstance().flush();
                  FirstDrawTracker.this.firstDrawDone = true;
                  FirstDrawTracker.removeDrawListener(decorView, currentListener);
                  FirstDrawTracker.this.watchedActivities.clear();
               }
            });
         }
      };
      decorView.getViewTreeObserver().addOnDrawListener(drawListener);
   }
}
