package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object DispatcherProvider {

    /** Where results are handed back to the UI. */
    @JvmStatic
    val dispatcher: CoroutineDispatcher
        get() = Dispatchers.Main

    @JvmStatic
    fun get(): CoroutineDispatcher = Dispatchers.Main.immediate

    /** CPU work off the main thread. */
    @JvmStatic
    fun background(): CoroutineDispatcher = Dispatchers.Default

    @JvmStatic
    fun io(): CoroutineDispatcher = Dispatchers.IO
}
