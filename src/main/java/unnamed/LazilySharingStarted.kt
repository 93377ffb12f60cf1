/*
 * Starts sharing only when the subscriber count first turns positive, emitting START exactly once
 * and no other command; later count changes, including drops to zero, are ignored.
 */
package unnamed

import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow

class LazilySharingStarted : SharingStarted {
	override fun command(subscriptionCount: StateFlow<Int>) = flow {
		var started = false
		subscriptionCount.collect {
			if (it <= 0) {
				return@collect
			}

			if (started) {
				return@collect
			}

			started = true
			emit(SharingCommand.START)
		}
	}

	override fun toString(): String = "SharingStarted.Lazily"
}
