/*
 * Suspends a caller until the next channel signal, with a Compose-observable busy flag set for the
 * length of the wait.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

class BusyGate {
    /**
     * Capacity 1 with DROP_OLDEST means senders never suspend and only the latest unconsumed
     * signal is kept.
     */
    val channel = Channel<Any?>(
        capacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val busy: MutableState<Boolean> = mutableStateOf(false)

    /** 标记为忙碌并等待通道中的下一个信号，结束时（包括异常）清除忙碌状态 */
    suspend fun awaitSignal() {
        try {
            setBusy(true)
            channel.receive()
        } finally {
            setBusy(false)
        }
    }

    fun setBusy(value: Boolean) {
        busy.value = value
    }
}
