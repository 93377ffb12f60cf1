package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * The scope the background tasks of a screen's view model run in; it ends with [parent].
 */
class TaskScope(private val parent: CoroutineScope) : CoroutineScope by parent
