package unnamed

import android.app.Application

/**
 * The running application.
 */
val application: Application
    get() = appContext().applicationContext as Application
