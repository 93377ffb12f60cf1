/*
 * Keeps the Application in a static field set by init; every accessor here and in the other
 * holders goes through application(), which throws an IllegalStateException until init has run. It
 * also holds a LiveData of activities that others post to and observe.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData

/**
 * Holds the application once App.onCreate has called [init]; the other context holders read it.
 */
object AppContext {

    private var application: Application? = null

    private val activityEvents = MutableLiveData<Activity?>()

    @JvmStatic
    fun init(app: Application) {
        application = app
    }

    /**
     * Each getter below returns the same Application, typed as Context.
     */
    @JvmStatic
    fun application(): Application = checkNotNull(application) { "AppContext.init was not called" }

    @JvmStatic
    fun get(): Context = application()

    @JvmStatic
    fun current(): Context = application()

    @JvmStatic
    fun context(): Context = application()

    @JvmStatic
    fun appContext(): Context = application()

    @JvmStatic
    val app: Application
        get() = application()

    @JvmStatic
    val instance: Context
        get() = application()

    @JvmStatic
    val context: Context
        @JvmName("contextValue") get() = application()

    @JvmStatic
    val appContext: Context
        @JvmName("appContextValue") get() = application()

    /** The activity that last paused, published by ActivityTracker. */
    @JvmStatic
    fun activityEvents(): MutableLiveData<Activity?> = activityEvents
}

/**
 * A top-level shortcut for Kotlin callers, failing the same way before init.
 */
fun appContext(): Context = AppContext.application()
