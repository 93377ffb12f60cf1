package unnamed

import androidx.annotation.StringRes
import pdb.app.common.rate.InAppRateSheet

/**
 * After a like, follow or join: asks the home screen (HomeActivity's RateSheetHandler, through
 * [EventBus]) to offer the in-app rate sheet, when the sheet may show now. [hint] names the action;
 * it is the scene reported.
 */
object RatePromptHelper {
    fun promptInAppRate(@StringRes hint: Int) {
        if (!InAppRateSheet.shouldShowRateSheet()) return
        EventBus.post(RateSheetEvent(AppContext.appContext.resources.getResourceEntryName(hint)))
    }

    fun promptInAppRateDefaults(@StringRes hint: Int) = promptInAppRate(hint)
}

fun promptInAppRate(@StringRes hint: Int) = RatePromptHelper.promptInAppRate(hint)
