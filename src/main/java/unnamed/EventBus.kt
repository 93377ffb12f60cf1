package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The app-wide event stream. Posting never suspends; watchers collect from the point they start.
 */
object EventBus {

    private val events = MutableSharedFlow<BusEvent>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.SUSPEND
    )

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    @JvmStatic
    fun events(): MutableSharedFlow<BusEvent> = events

    @JvmStatic
    fun scope(): CoroutineScope = scope

    @JvmStatic
    fun post(event: BusEvent) = EventBusPoster.post(event)

    @JvmStatic
    fun post(event: BusEvent, delayTimeInMillis: Long) = EventBusPoster.postDelayed(event, delayTimeInMillis)

    /** Runs [action] for every event posted from now on, until the calling coroutine is cancelled. */
    suspend inline fun watch(tag: String? = null, crossinline action: (BusEvent) -> Unit) =
        EventBusPoster.watch(tag, action)

    suspend inline fun subscribe(tag: String? = null, crossinline action: (BusEvent) -> Unit) =
        EventBusPoster.watch(tag, action)

    suspend inline fun observe(tag: String? = null, crossinline action: (BusEvent) -> Unit) =
        EventBusPoster.watch(tag, action)
}
