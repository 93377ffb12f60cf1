package unnamed

import android.app.Application

/**
 * The running application.
 */
fun getApp(): Application = AppContext.application()
