/*
 * Drives unlocking a blurred profile either by watching an ad or by going premium. Init starts two
 * coroutines: one emits a reveal state when the user turns pro, and the other keeps the first
 * observed subscription product for the premium option's price line. showAdRevealPrompt records
 * the chosen profile and, based on an A/B test value, either requests an ad at once or shows an
 * action sheet. sendRevealRequest must run after it, because it only acts on that recorded
 * profile: it sends the hide call, publishes the profile's RevealState, and clears the selection.
 */
package unnamed

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.billing.BillingApi
import pdb.app.billing.PremiumNoAD
import pdb.app.billing.PurchaseManager
import pdb.app.common.UserContext
import pdb.app.common.track.Track
import pdb.app.fundation.ActionAlertSheet
import pdb.app.profilebase.R as ProfileBaseR
import pdb.app.repo.profile.ProfileItem
import pdb.app.wording.R as WordingR

// 通过广告解锁模糊资料的逻辑
class ProfileBlurAdViewModel(scope: CoroutineScope) {

    /**
     * Null until the first reveal. After that it holds the last RevealState, whether from an ad
     * reveal or from becoming pro.
     */
    private val mutableState = MutableStateFlow<RevealState?>(null)
    val state: StateFlow<RevealState?> = mutableState

    /**
     * While this is null, the premium action shows only its label, without the per-day price line.
     */
    private val premiumLiveData = MutableLiveData<Product?>(null)

    /**
     * Set by showAdRevealPrompt and consumed by sendRevealRequest. pendingProfile keeps the last
     * sent target until clearPendingProfile runs.
     */
    private var selectedProfile: ProfileItem? = null
    private var pendingProfile: ProfileItem? = null

    init {
        // Holds the previous pro status, so only a change from non-pro to pro emits. For example,
        // false then true emits RevealState(null, true), while true then true emits nothing.
        var isPro: Boolean = UserContext.isPremium()
        scope.launch {
            UserContext.instance().ensureUserInfoState().filterNotNull().collectLatest {
                if (!isPro && it.isProUser()) {
                    mutableState.value = RevealState(null, true)
                }
                isPro = it.isProUser()
            }
        }

        scope.launch {
            // The error goes to handleError, and the result's data is then used to observe
            // purchases.
            val productResult = RepositoryExecutor.execute(BillingApi::class.java) { subscriptions() }
            handleError(productResult.error)
            val product = productResult.data

            val subscriptionFlow = PurchaseManager.instance().observePurchase(product)

            // Only the first product of each emission is kept, with beenProUser copied from the
            // loaded product.
            subscriptionFlow.map { it.firstOrNull() }.filterNotNull().collectLatest {
                premiumLiveData.value = it.copy(beenProUser = product.beenProUser)
            }
        }
    }

    /**
     * Auto unlock 状态变
     */
    suspend fun sendRevealRequest(clearPending: Boolean) {
        // A local copy keeps the hide call and the published state on the same profile across the
        // suspending request.
        val target = selectedProfile
        if (target == null) {
            selectedProfile = null
            return
        }
        pendingProfile = target

        RepositoryExecutor.execute(ProfileApi::class.java) {
            handleError(hideProfile(target.id()).error)
        }

        // Published after the request returns, so observers see the reveal only once the hide call
        // has been made.
        mutableState.value = RevealState(target)

        if (clearPending) {
            clearPendingProfile()
        }

        // Cleared so that a repeated call without a new prompt returns early.
        selectedProfile = null
    }

    /**
     * 解除自动 unlock
     */
    fun clearPendingProfile() {
        pendingProfile = null
    }

    private fun selectDirectAction(context: Context, action: String?, onRequestAd: () -> Unit) {
        Analytics3.track("blurProfileAdSelect") {
            putString("action", action)
        }
        AdManager.prepareAd(context)
        onRequestAd()
    }

    fun showAdRevealPrompt(item: ProfileItem, fragmentManager: FragmentManager, context: Context, byReveal: Boolean, onRequestAd: () -> Unit) {
        selectedProfile = item
        // "direct" always goes straight to the ad. "partialConfirm" goes direct only when byReveal
        // is set and shows the sheet otherwise. Any other value shows the sheet, and null is
        // tracked as "none".
        withABTestResult("blurProfileLock", "newProfileMbtiCP") {
            val action = getNestedValue("action") as String?
            if (action == "direct") {
                selectDirectAction(context, action, onRequestAd)
            } else if (action == "partialConfirm") {
                if (byReveal) {
                    selectDirectAction(context, action, onRequestAd)
                } else {
                    showActionSheet(action, fragmentManager, context, onRequestAd)
                }
            } else {
                showActionSheet(action ?: "none", fragmentManager, context, onRequestAd)
            }
        }
    }

    private fun showActionSheet(action: String?, fragmentManager: FragmentManager, context: Context, onRequestAd: () -> Unit) {
        val image = ProfileBaseR.drawable.img_light
        val title = AnnotatedString(context.getString(WordingR.string.profile_type_reveal_by_ad_title_v2))

        // 远程配置关闭时不显示高级会员选项
        val actions = listOfNotNull(
            ActionAlertSheet.Action(R.id.common_ok, AnnotatedString(context.getString(WordingR.string.profile_reveal_action_ad_v2))),
            ActionAlertSheet.Action(R.id.common_award, buildAnnotatedString {
                append(context.getString(WordingR.string.profile_reveal_action_premium_v2))

                premiumLiveData.value?.let {
                    append("\n")
                    // Recording the start makes the span style cover only the appended price line,
                    // not the label.
                    val start = length
                    append(
                        context.getString(
                            WordingR.string.premium_from_x_per_day,
                            buildString {
                                // Builds the price argument as an optional currency symbol
                                // followed by the one-day price.
                                it.currencySymbol?.let { append(it) }
                                append(it.priceForDays(1))
                            }
                        )
                    )
                    addStyle(
                        SpanStyle(color = Color(context.getColorCompat(R.color.premium_main)), fontSize = 12.sp, fontWeight = FontWeight(600)),
                        start,
                        length
                    )
                }
            }).takeIf { !RemoteConfigManager.getBoolean("disableMBTITypePremium") },
            ActionAlertSheet.Action(
                R.id.common_cancel,
                AnnotatedString(context.getString(WordingR.string.maybe_later)),
                color = Color(context.getColorCompat(R.color.gray_04)),
            ),
        )

        ActionAlertSheet.show(
            fragmentManager,
            ActionAlertSheet.Style(image, title, null, actions),
            onAction = {
                if (it.id == R.id.common_ok) {
                    Analytics3.track("blurProfileAdSelect") {
                        putString("action", action)
                    }
                    AdManager.prepareAd(context)
                    onRequestAd()
                } else if (it.id == R.id.common_award) {
                    // Opens the premium screen for the no-ad product and tracks a premium show for
                    // this entry point.
                    Analytics3.track("blurProfilePremiumSelect")
                    Router.toPremium(PremiumNoAD().id)
                    Track.getPremiumShow("profile_type_reveal")
                } else {
                    // Any other action, including cancel, is only tracked.
                    Analytics3.track("blurProfileCancelSelect")
                }
            }
        )
    }
}
