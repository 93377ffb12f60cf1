/*
 * Wraps one MAX rewarded ad for an activity: it loads the ad, shows it when ready and publishes
 * load progress through a state flow. SDK callbacks drive that state. A failed load schedules a
 * delayed retry on the lifecycle's coroutine scope, and every hide starts loading the next ad. A
 * reward sets a pending flag that is consumed when the ad is hidden. The ad and its listeners are
 * released when the lifecycle is destroyed, after which the null-checked calls on the ad do
 * nothing.
 */
package unnamed

import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.math.pow

/**
 * Loads and shows a MAX rewarded ad. Failed loads are retried with a delay that grows
 * with the number of failures in a row.
 */
class RewardedAdManager(
  private val activity: ComponentActivity,
  unitID: AdUnit = AdUnit.MAX_REWARDED,
  private val lifecycle: Lifecycle = activity.lifecycle,
) : MaxRewardedAdListener {
  /**
   * Optional observer, dropped when its own lifecycle is destroyed (see attachListener).
   */
  private var listener: AdListener? = null
  private var rewardedAd: MaxRewardedAd? = MaxRewardedAd.getInstance( unitID.id, activity);
  private val stateFlow = MutableStateFlow(LoadState.NONE);
  /**
   * Set in onUserRewarded and consumed in onAdHidden, so onRewardedCallback runs only after the ad
   * closes.
   */
  private var pendingReward: Boolean = false;
  private var onRewardedCallback: (() -> Unit)? = null;
  private var retryJob: Job? = null
  /**
   * Counts load failures in a row; onAdLoaded resets it, and it sets the retry delay.
   */
  private var retryCount = 0
  private var lastFailureTime: Long = 0

  init {
    rewardedAd!!.setListener(this)
    rewardedAd!!.setRevenueListener { ad ->
      logRevenue(ad)
    }
    // Destroys the SDK ad together with the lifecycle.
    lifecycle.doOnDestroy { release() }
  }

  companion object {
    private const val PDB_AD = "PDBAD"

    private fun logRevenue(ad: MaxAd) {
      AppLogger.log(PDB_AD, "RewardAd Revenue $ad");
    }
  }

  /**
   * Returns the mutable flow itself, so callers can also write the state.
   */
  fun getState(): MutableStateFlow<LoadState> = stateFlow;

  fun isLoaded(): Boolean = rewardedAd?.isReady == true

  fun release() {
    rewardedAd?.setRevenueListener(null);
    rewardedAd?.setListener(null);
    rewardedAd?.destroy()
    listener = null
    rewardedAd = null;
  }

  fun preloadIfNoneReady() {
    if (!AdManager.isAdEnabled()) {
      return;
    }
    if (rewardedAd?.isReady != true) {
      // The state is also LOADING while a retry waits, so this call then leaves loading to that
      // retry and does not stack loads.
      if (stateFlow.value != LoadState.LOADING) {
        stateFlow.value = LoadState.LOADING;
        rewardedAd?.loadAd();
      }
      AppLogger.info(PDB_AD) { "REWARDED preloadIfNoneReady ${stateFlow.value}" };
    }
  }

  fun requestAd(resumeLifecycle: Lifecycle) {
    AppLogger.debug(PDB_AD) { "REWARDED requestAD ${rewardedAd?.isReady}" };
    // A ready ad is shown at the next resume. Otherwise the load starts at the next resume, and
    // onAdLoaded shows the ad only if the listener's showWhenLoaded returns true.
    if (rewardedAd?.isReady == true) {
      resumeLifecycle.doOnResume(isOnce = true) { showIfReady(); }
    } else {
      stateFlow.value = LoadState.LOADING;
      resumeLifecycle.doOnResume(isOnce = true) {
        rewardedAd?.loadAd();
        AppLogger.debug(PDB_AD) { "REWARDED requestAD" };
      }
    }
  }

  fun attachListener(newListener: AdListener?) {
    listener = newListener;
    if (newListener != null) {
      newListener.lifecycle().doOnDestroy {
        val currentOwner = listener?.lifecycle()
        // This check stops an older listener's destruction from clearing a newer listener attached
        // after it.
        if (currentOwner == newListener.lifecycle()) {
          listener = null
        }
      }
    }
  }

  fun setOnRewardedCallback(callback: (() -> Unit)?) {
    onRewardedCallback = callback;
  }

  fun showIfReady(): Boolean {
    AppLogger.debug(PDB_AD) { "REWARDED showIfReady ${rewardedAd?.isReady}" };
    if (rewardedAd?.isReady == true) {
      rewardedAd?.showAd()
      AppLogger.debug(PDB_AD) { "REWARDED showIfReady showAd" };
      return true;
    } else {
      return false;
    }
  }

  override fun onAdClicked(ad: MaxAd) {
    AdManager.logEvent("reward_ad_clicked");
    AppLogger.debug(PDB_AD) { "REWARDED onAdClicked $ad" };
  }

  override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
    AppLogger.debug(PDB_AD) { "REWARDED onAdDisplayFailed $ad  $error" };
    AdManager.logEvent("reward_ad_display_failed");
    // After a display failure, a new load starts at once, with no retry delay.
    rewardedAd?.loadAd();
    lastFailureTime = SystemClock.uptimeMillis()
    stateFlow.value = LoadState.LOADING
  }

  override fun onAdDisplayed(ad: MaxAd) {
    AppLogger.debug(PDB_AD) { "REWARDED onAdDisplayed $ad" };
    AdManager.logEvent("reward_ad_displayed");
    AdManager.adDisplayState().showing = true
  }

  override fun onAdHidden(ad: MaxAd) {
    AppLogger.debug(PDB_AD) { "REWARDED onAdHidden $ad" };
    AdManager.adDisplayState().showing = false
   // Each hide starts the next load, so an ad can be ready for the next request.
   rewardedAd?.loadAd();
    if (pendingReward) {
      onRewardedCallback?.invoke()
      pendingReward = false;
    }
  }

  override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
    // The state passes through ERROR but ends as LOADING within this call, so collectors may see
    // only LOADING while the retry waits.
    stateFlow.value = LoadState.ERROR
    retryCount++
    AppLogger.debug(PDB_AD) { "REWARDED onAdLoadFailed $adUnitId  $error" };
    AdManager.logEvent("reward_ad_load_failed", null)
    // Cancelling first leaves at most one retry pending.
    retryJob?.cancel()
    // Retry after a delay that grows with the number of failures in a row.
    retryJob = lifecycle.coroutineScope.launch {
      // The delay is 1000 × retryCount^1.8 ms: 1000 ms after the first failure, about 3482 ms
      // after the second and about 7225 ms after the third.
      val delayMs = (1000 * retryCount.toDouble().pow(1.8)).toLong()
      delay(delayMs)
      rewardedAd?.loadAd()
    }
    lastFailureTime = SystemClock.uptimeMillis()
    stateFlow.value = LoadState.LOADING;
  }

  override fun onAdLoaded(ad: MaxAd) {
    AppLogger.info(PDB_AD) { "REWARDED onAdLoaded $ad" };
    AdManager.logEvent("reward_ad_loaded");
    retryCount = 0
    // showIfReady is called before the state is set to SUCCESS.
    if (listener?.showWhenLoaded()?.invoke() == true) {
      showIfReady();
    }
    stateFlow.value = LoadState.SUCCESS
  }

  override fun onRewardedVideoCompleted(ad: MaxAd) {
    AppLogger.debug(PDB_AD) { "REWARDED onRewardedVideoCompleted $ad " };
  }

  override fun onRewardedVideoStarted(ad: MaxAd) {
    AppLogger.debug(PDB_AD) { "REWARDED onRewardedVideoStarted $ad " };
  }

  override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
    AppLogger.notice(PDB_AD) { "REWARDED onUserRewarded $ad  $reward" };
    AdManager.logEvent("reward_ad_rewarded");
    pendingReward = true;
    // The listener's reward hook runs immediately, while onRewardedCallback waits for onAdHidden.
    listener?.onRewarded()?.invoke();
  }
}
