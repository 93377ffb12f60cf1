package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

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

/** Loads a rewarded ad for [owner]'s screen and shows it once loaded; its reward runs [onReward] once, in [owner]'s scope. */
fun requestRewardedAd(owner: LifecycleOwner, onReward: suspend () -> Unit) {
    val ads = AdManager.rewardedManager() ?: return
    var pending = true
    ads.attachListener(AdListener(owner.lifecycle, { pending }) {
        pending = false
        owner.lifecycleScope.launch { onReward() }
    })
    ads.requestAd(owner.lifecycle)
}
