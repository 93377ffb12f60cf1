package unnamed

import kotlinx.coroutines.delay
import pdb.app.common.rate.InAppRateSheet

/**
 * The in-app rating prompt of a screen.
 */
object RatePrompt {
    /**
     * Lets the screen settle for a moment, then runs [show] when the user may be asked to rate
     * the app (not premium, not rated, not asked within the last week).
     */
    suspend fun awaitEligible(show: () -> Unit) {
        delay(1500)
        if (InAppRateSheet.shouldShowRateSheet()) show()
    }
}
