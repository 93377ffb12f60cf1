/*
 * Once a second, writes the whole seconds left until expiredAt into countDownSeconds. For example,
 * 2500ms ahead gives 2.
 */
package unnamed

import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.expiryCountDownTicker(
    expiredAt: Long,
    countDownSeconds: MutableLongState,
) {
    // The loop stops on cancellation or once a negative value is written, about a second after
    // expiry.
    while (isActive && countDownSeconds.longValue >= 0) {
        countDownSeconds.longValue = (expiredAt - System.currentTimeMillis()) / 1000
        delay(1000)
    }
}
