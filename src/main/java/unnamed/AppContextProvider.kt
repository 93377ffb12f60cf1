/*
 * Gathers several getter names for the application context; each reads AppContext.application(),
 * so all return the same object and all fail the same way before AppContext.init.
 */
package unnamed

import android.content.Context

object AppContextProvider {

    @JvmStatic
    val context: Context
        @JvmName("contextValue") get() = AppContext.application()

    @JvmStatic
    fun getContext(): Context = AppContext.application()

    @JvmStatic
    fun get(): Context = AppContext.application()

    @JvmStatic
    fun context(): Context = AppContext.application()

    @JvmStatic
    fun appContext(): Context = AppContext.application()

    @JvmStatic
    fun applicationContext(): Context = AppContext.application()

    @JvmStatic
    fun getAppContext(): Context = AppContext.application()
}
