/*
 * More accessor names for the application; each reads AppContext and throws before its init has
 * run.
 */
package unnamed

import android.content.Context

object AppContext2 {

    @JvmStatic
    val context: Context
        @JvmName("contextValue") get() = AppContext.application()

    @JvmStatic
    fun get(): Context = AppContext.application()

    @JvmStatic
    fun appContext(): Context = AppContext.application()

    @JvmStatic
    fun applicationContext(): Context = AppContext.application()
}
