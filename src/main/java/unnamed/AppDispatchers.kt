package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object AppDispatchers {

    /** The UI dispatcher, running at once when already on the main thread. */
    @JvmStatic
    fun get(): CoroutineDispatcher = Dispatchers.Main.immediate
}
