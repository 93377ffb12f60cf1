/*
 * Feeds a user center screen through LiveData: load starts coroutines that copy the premium banner
 * image link from the user config, the UserCoin badge from the status tree, and community and
 * personality activity flags into two state objects. It then asks billing for purchases and the
 * user context for a data refresh. Each collector builds its update by copying the current value,
 * so fields set by other collectors survive. loadIfNeeded calls load only when a userId is set and
 * the billing status has no value yet.
 */
package pdb.app.user.center

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onEach
import pdb.app.billing.PurchaseManager
import pdb.app.common.UserContext
import pdb.app.common.UserViewModel
import unnamed.ActivityRepository
import unnamed.UnreadCounts
import unnamed.UserCenterState

class UserCenterViewModel : UserViewModel() {
    private val billing = PurchaseManager.getInstance()

    var userId: String? = null

    /**
     * Seeded with a default instance so the ?.copy updates in load always have a value to copy
     * from.
     */
    private val coinsState = MutableLiveData<UnreadCounts>(UnreadCounts())
    val coins: LiveData<UnreadCounts> = coinsState

    private val bannerState = MutableLiveData<UserCenterState>(UserCenterState())
    val banner: LiveData<UserCenterState> = bannerState

    val billingStatus get() = billing.getProducts2()

    fun load(context: Context, lifecycleOwner: LifecycleOwner) {
        launch {
            userContext.userConfigState.onEach { configs ->
                configs.urlConfig?.premiumBannerBackgroundImageLink?.let { link ->
                    bannerState.value = bannerState.value?.copy(offerBgUrl = link)
                }
            }.collect()
        }
        billing.queryPurchases()
        launch {
            userContext.getStatusTree().collectUpdates {
                // This positional copy replaces only the first property with the UserCoin badge
                // and keeps the rest.
                coinsState.value = coinsState.value?.copy(it.getBadge("UserCoin"))
            }
        }
        launch {
            // collectLatest drops work on an older activity list once a newer one arrives. The
            // user comes from UserContext.getCurrentUserId(), not the userId property.
            ActivityRepository().getActivities(UserContext.getCurrentUserId()).collectLatest { status ->
                bannerState.value = bannerState.value?.run {
                    // This positional copy sets the first two properties and keeps offerBgUrl. For
                    // example, activity types [community] give (true, false).
                    copy(
                        status.any { it.type.contentEquals("community") },
                        status.any { it.type.contentEquals("personality") },
                    )
                }
            }
        }
        userContext.refreshUserData()
    }

    // Loads only once a user is set and the billing status is still unknown.
    fun loadIfNeeded(context: Context, lifecycleOwner: LifecycleOwner) {
        if (null == billingStatus.value && null != userId) load(context, lifecycleOwner)
    }
}
