package pdb.app

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Starts activities as the system would: each activity that the one on screen starts is created in turn, the one
 * it replaces is paused first, then stopped (and destroyed when it finished).
 */
object Start {

    /** Firebase for the app's analytics and crash calls; its sessions part binds a service once an activity shows, so one listens. */
    fun firebase(app: Application) {
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"), Messenger(Handler(Looper.getMainLooper())).binder)
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build())
    }

    private var onScreen: ActivityController<out Activity>? = null

    fun idle(seconds: Long = 2) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun open(intent: Intent): ActivityController<out Activity> {
        val previous = onScreen?.takeIf { it.get().application === ApplicationProvider.getApplicationContext<Application>() }
        previous?.pause()
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup()
        previous?.stop()
        if (previous != null && previous.get().isFinishing) previous.destroy()
        onScreen = controller
        idle()
        return controller
    }

    /** Launches [intent] and follows every activity it starts; returns the last one, which is on screen. */
    fun launch(intent: Intent): Activity {
        var activity = open(intent).get()
        while (true) {
            val next = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity ?: break
            activity = open(next).get()
        }
        return activity
    }
}
