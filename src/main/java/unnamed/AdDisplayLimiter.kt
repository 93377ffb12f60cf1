/*
 * Gates ad display on three clocks measured with SystemClock.uptimeMillis: a per-limiter interval
 * since the last attempt, a cap of maxDisplayCount shows per windowMinutes window, and a 60-second
 * global gap read from AdManager.lastAdTime. tryShow runs the enable, readiness and busy checks,
 * stamps the attempt time, then defers to canShow. Setting showing to true records the global time
 * and bumps displayCount.
 */
package unnamed

import android.os.SystemClock

class AdDisplayLimiter(
    val intervalMillis: Long = 60_000,
    val maxDisplayCount: Int = 1,
    val windowMinutes: Int = 5
) {

    var enabled = false

    private var lastShownTime = 0L

    var lastDisplayTime = 0L
    /**
     * Exceeding the cap restarts the window. With maxDisplayCount 1, a second show sets it to 2,
     * so it becomes 1 and lastDisplayTime moves to now.
     */
    var displayCount: Int = 0
        set(value) {
            if (value > maxDisplayCount) {
                field = 1
                lastDisplayTime = SystemClock.uptimeMillis()
            } else {
                field = value
            }
            if (lastDisplayTime == 0L) {
                lastDisplayTime = SystemClock.uptimeMillis()
            }
            Logger3.debug("PDBAD") {
                "displayCount $value -> $field"
            }
        }

    /**
     * With the default of 5 minutes this is 300000 ms.
     */
    private val windowMillis = windowMinutes * 60 * 1000L

    fun canShow(force: Boolean): Boolean {
        // force skips only this interval gate. The window cap and global gap below still apply.
        if (!force && SystemClock.uptimeMillis() - lastShownTime <= intervalMillis) {
            return false
        }
        if (displayCount >= maxDisplayCount && SystemClock.uptimeMillis() - lastDisplayTime <= windowMillis) {
            return false
        }
        /**
         * 全局限流
         */
        return if (SystemClock.uptimeMillis() - AdManager.lastAdTime <= 60_000L) {
            false
        } else {
            true
        }
    }

    fun tryShow(force: Boolean = false): Boolean {
        if (!AdManager.isAdEnabled() || !enabled) {
            return false
        }

        if (intervalMillis < 0L) {
            return false
        }

        if (showing) {
            return false
        }

        if (!AdManager.readyFlag.get()) {
            return false
        }

        if (!force && SystemClock.uptimeMillis() - lastShownTime <= intervalMillis) {
            return false
        }

        // This is stamped before canShow runs, so an attempt refused by the window or global gap
        // still restarts the interval.
        lastShownTime = SystemClock.uptimeMillis()

        // Passes true because the interval was already checked above.
        return canShow(true)
    }

    var showing = false
        set(value) {
            field = value
            if (value) {
                AdManager.lastAdTime = SystemClock.uptimeMillis()
                displayCount++
            }
        }
}
