/*
 * Two more ways to reach the application held by AppContext.
 */
package unnamed

import android.content.Context

object AppContextHolder {

    @JvmStatic
    val appContext: Context
        get() = AppContext.application()

    @JvmStatic
    fun get(): Context = AppContext.application()
}
