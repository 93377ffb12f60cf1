package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext

internal class SafeFlowCollector<T>(
  private val delegate: FlowCollector<T>,
  private val action: suspend FlowCollector<T>.() -> Unit,
) : FlowCollector<T> {

  suspend fun collectSafely() {
    // Run the action on a scoped collector that is always released afterwards
    val collector = ScopedCollector<T>(delegate, coroutineContext)
    try {
      collector.action()
    } finally {
      // Released even when the action throws; the cascade to a nested SafeFlowCollector below runs
      // only after normal completion.
      collector.releaseIntercepted()
    }

    // After action is done also cascade the call to delegate if delegate is a SafeFlowCollector
    if (delegate is SafeFlowCollector<T>) delegate.collectSafely()
  }

  /**
   * Forwards straight to the delegate, bypassing the scoped collector.
   */
  override suspend fun emit(value: T) {
    delegate.emit(value)
  }
}
