/*
 * Once a second, writes the whole seconds left until expiredAt (milliseconds) into countDown,
 * until cancelled or a negative value is written.
 */
package unnamed

import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.expiryCountDownLoop(
    expiredAt: Long,
    countDown: MutableLongState,
) {
    // The loop only starts if the initial value is at least zero. Truncating division gives 0 up
    // to a second after expiry, so it stops at -1.
    while (isActive && countDown.longValue >= 0) {
        countDown.longValue = (expiredAt - System.currentTimeMillis()) / 1000
        delay(1000)
    }
}
