package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Changes the data held in place with block and emits the state again, so collectors see the
 * change. Nothing happens while no data is held.
 */
fun <T> MutableStateFlow<ResultState<T>>.reEmitFun(block: T.() -> Unit) {
    val current = value
    val data = current.result ?: return
    data.block()
    value = current.copy(token = System.nanoTime())
}
