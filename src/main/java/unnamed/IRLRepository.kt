package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The signed-in user's Connect feed settings: [getFeedFlow] gives a new value each time a feed
 * preference is saved (a [TabSelectedEvent]), so the feed screens start over with the new filters.
 */
class IRLRepository : ContextAttachment {

    private val feedChanges = MutableStateFlow<Long?>(null)

    override fun onAttach(lifecycle: Lifecycle) {
        lifecycle.coroutineScope.launch {
            EventBus.watch {
                if (it is TabSelectedEvent) feedChanges.value = System.nanoTime()
            }
        }
    }

    fun getFeedFlow(): StateFlow<Long?> = feedChanges
}
