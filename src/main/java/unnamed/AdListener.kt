package unnamed

import androidx.lifecycle.Lifecycle

/**
 * Listener of a rewarded ad for one screen: [supportLoad] says, once the ad is loaded, whether to
 * show it now; [onReward] runs when the user earned the reward. It stops with [lifecycle].
 */
class AdListener(
    private val lifecycle: Lifecycle,
    private val supportLoad: () -> Boolean,
    private val onReward: () -> Unit,
) {
    fun lifecycle(): Lifecycle = lifecycle

    fun showWhenLoaded(): () -> Boolean = supportLoad

    fun onRewarded(): () -> Unit = onReward
}

/** The chats tab's name for the same listener. */
typealias RewardedAdCallback = AdListener
