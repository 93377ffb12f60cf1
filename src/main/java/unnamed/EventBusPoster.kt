/*
 * Publishes BusEvents into the shared EventBus flow and lets callers collect them, logging handler
 * failures and how long after creation each event was handled.
 */
package unnamed

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

object EventBusPoster {
    fun post(event: BusEvent) {
        // When tryEmit cannot accept the event without suspending, the event is emitted from a
        // coroutine in the bus scope so it is not dropped.
        if (!EventBus.events().tryEmit(event)) {
            EventBus.scope().launch { EventBus.events().emit(event) }
        }
    }

    fun postDelayed(event: BusEvent, delayTimeInMillis: Long) {
        EventBus.scope().launch { delay(delayTimeInMillis); EventBus.events().emit(event) }
    }

    suspend inline fun watch(tag: String? = null, crossinline action: (BusEvent) -> Unit) {
        EventBus.events().onEach {
            // runCatching keeps one throwing action from ending the collection.
            kotlin.runCatching { action.invoke(it) }.onFailure { Logger.error("BUS", it) }
            val cost = System.currentTimeMillis() - it.createTime()
            // Events without a positive createTime are only debug-logged.
            if (it.createTime() > 0 && cost > 30) Logger.info("Bus", tag + " watch cost = " + cost)
            else Logger.debug("Bus") { tag + " watch cost = " + cost + " -> " + it }
        }.collect()
    }
}
