package unnamed

import androidx.annotation.StringRes

/** Asks for an app rating (or notification permission) with [hint], as the other screens do; [source] names the screen. */
fun promptInAppRateDefaults(@StringRes hint: Int, source: String? = null) {
    RatePromptHelper.promptInAppRateDefaults(hint)
}
