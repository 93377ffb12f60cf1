/*
 * Runs the coins engagement screen. The content composable receives three view models, the
 * rewarded-ad load state and five callbacks. The pack callback branches on the pack type: it opens
 * an alert sheet, a premium page, a rewarded ad or an invite bottom sheet. A local flag links the
 * ad request started by a pack tap to the ad listener registered in onCreate, so only an ad this
 * screen asked for is shown. The invite sheet is driven by a Compose state holding the selected
 * pack, and every close path sets it back to null.
 */
package pdb.app.user.coins

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.ui.BaseActivity
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumCoin
import pdb.app.common.UserContext
import pdb.app.common.track.Track
import pdb.app.fundation.ActionAlertSheet
import pdb.app.fundation.AdLoadingDialog
import pdb.app.fundation.coin.CoinPurchaseViewModel
import pdb.app.repo.coin.CoinPack
import pdb.app.user.balance.BalanceManagerViewModel
import pdb.app.wording.R as WordingR
import unnamed.AdListener
import unnamed.AdManager
import unnamed.Analytics
import unnamed.AppTheme
import unnamed.CoinsEngageTopBarWithContent
import unnamed.InviteProgressDot
import unnamed.LoadState
import unnamed.ShareLinks
import unnamed.copyToClipboard
import unnamed.getCompatColor
import unnamed.toPremiumSource

class CoinsEngageActivity : BaseActivity() {
    private val engageViewModel by viewModels<CoinsEngageViewModel>()

    private val balanceViewModel by viewModels<BalanceManagerViewModel>()

    private val purchaseViewModel by viewModels<CoinPurchaseViewModel>()

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("uid")!!
        // Runs on every onCreate, including recreation after a configuration change, as does the
        // listener registration below, which replaces the previous listener each time.
        engageViewModel.showLoading()
        // true while the user waits for a requested rewarded ad
        var readyShowAd = false
        // The rewarded-ad manager is reached through AdManager; this screen attaches its own
        // listener in place of the last one, bound to this activity's lifecycle. The manager is
        // not released here: that destroyed its ad, and the watch-ad pack then loaded none.
        AdManager.rewardedAdManager?.attachListener(
            AdListener(
                lifecycle,
                {
                    // The first callback reports whether this screen took the event. It does so
                    // only while a tap is still pending, and then clears the flag, closes the
                    // loading dialog and shows the ad. If no tap is pending it returns false and
                    // leaves everything as it is.
                    val consumed = readyShowAd
                    if (consumed) {
                        // Clearing the flag before showing means a second event for the same
                        // request returns false and does not show the ad twice.
                        readyShowAd = false
                        AdLoadingDialog.dismiss(supportFragmentManager)
                        AdManager.rewardedAdManager?.showIfReady()
                    }
                    consumed
                },
                {
                    // The second callback credits the reward through checkIn. It also resets the
                    // flag, so a later event is not treated as a pending request.
                    Analytics.logEvent("adRewardedByCoin")
                    readyShowAd = false
                    engageViewModel.checkIn()
                }
            )
        )

        // Only the composition scope, the sheet state and the selected invite pack live here.
        // Everything else comes from the view models or from activity fields captured by the
        // callbacks.
        setContent {
            val coroutineScope = rememberCoroutineScope()
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            // Holds the pack whose invite sheet is open, or null when no sheet is shown. It is
            // reset on dismiss, copy and share.
            var showInviteSheet by remember { mutableStateOf<CoinPack?>(null) }

            AppTheme {
                CoinsEngageTopBarWithContent(
                    engageViewModel,
                    balanceViewModel,
                    purchaseViewModel,
                    AdManager.rewardedAdManager?.getState() ?: MutableStateFlow(LoadState.NONE),
                    { finish() },
                    { pack ->
                        when (pack.type) {
                            "tiktok" -> {
                                // A pack of this type without a popUp does nothing when tapped.
                                val popUp = pack.popUp
                                if (popUp != null) {
                                    ActionAlertSheet.show(
                                        supportFragmentManager,
                                        ActionAlertSheet.Style(
                                            popUp.image.picURL,
                                            AnnotatedString(popUp.title),
                                            AnnotatedString(popUp.content),
                                            listOf(
                                                ActionAlertSheet.Action(
                                                    R.id.common_ok,
                                                    AnnotatedString(popUp.confirmText)
                                                ),
                                                ActionAlertSheet.Action(
                                                    R.id.common_cancel,
                                                    AnnotatedString(getString(WordingR.string.common_cancel)),
                                                    Color(getCompatColor(R.color.gray_04))
                                                )
                                            )
                                        )
                                    ) {
                                        // Only the confirm action routes to jumpLink. The cancel
                                        // action runs no code of its own here.
                                        if (it.id == R.id.common_ok) {
                                            Router.tryRoute(popUp.jumpLink)
                                        }
                                    }
                                }
                            }

                            "goPremium" -> {
                                // An empty link counts as missing. For example, link = "" opens
                                // the billing sheet with PremiumCoin rather than routing to an
                                // empty target. The premium source is logged in both branches.
                                val link = pack.link?.takeIf { it.isNotEmpty() }
                                if (link != null)
                                    Router.tryRoute(link)
                                else
                                    BillingSubscriberFragment.show(supportFragmentManager, PremiumCoin())
                                Track.logPremiumSource("monthly_coins")
                            }

                            "shortVideo" -> {
                                Analytics.logEvent("coinRewardAdClick")
                                // A null free count counts as 0, so only a positive count of free
                                // views starts an ad. Zero or null shows the error toast instead.
                                if ((pack.free ?: 0) > 0) {
                                    // The flag is set before the request, so the listener's first
                                    // callback finds it true when the ad comes back and consumes
                                    // it.
                                    readyShowAd = true
                                    AdManager.showAd(this@CoinsEngageActivity)
                                    AdLoadingDialog.show(supportFragmentManager)
                                    AdManager.rewardedAdManager?.requestAd(lifecycle)
                                } else {
                                    AppToast.showErrorMessage(getString(WordingR.string.coin_check_in_avaliable_soon))
                                }
                            }

                            "inviteFriends" -> {
                                // Setting the state recomposes setContent and opens the bottom
                                // sheet below for this pack.
                                showInviteSheet = pack
                            }

                            else -> Unit
                        }
                    },
                    { purchaseViewModel.purchaseProduct(it.productId) },
                    {
                        BillingSubscriberFragment.show(supportFragmentManager, PremiumCoin())
                        Track.logPremiumSource("user_large_banner")
                    },
                    {
                        // Premium users get no reaction here; only non-premium users are sent to
                        // the billing sheet with the feature's premium source.
                        if (!UserContext.isPremium()) {
                            BillingSubscriberFragment.show(supportFragmentManager, it.toPremiumSource())
                            Track.logPremiumSource("user_premium_features")
                        }
                    }
                )
            }

            // The sheet is composed after AppTheme, so it is drawn over the screen content while a
            // pack is selected.
            if (showInviteSheet != null) {
                // If max, min or link is null, the composition pass ends here and no sheet is
                // drawn. The state itself stays non-null until another pack tap replaces it.
                val max = showInviteSheet!!.max ?: return@setContent
                // Progress is read from the pack's min field.
                val current = showInviteSheet!!.min ?: return@setContent
                val link = showInviteSheet!!.link ?: return@setContent
                // Clearing the state removes the sheet on the next recomposition, and hide() runs
                // on the remembered scope because it suspends.
                ModalBottomSheet(
                    onDismissRequest = {
                        showInviteSheet = null
                        coroutineScope.launch { sheetState.hide() }
                    },
                    sheetState = sheetState,
                    shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
                    containerColor = colorResource(R.color.content_bg),
                    dragHandle = {}
                ) {
                    Text(
                        text = stringResource(WordingR.string.premium_invite_friends_title),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        textAlign = TextAlign.Center,
                        style = TextStyle(
                            color = colorResource(R.color.gray_01),
                            fontSize = 16.sp,
                            fontWeight = FontWeight(600),
                            letterSpacing = 0.48.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 22.4.sp
                        )
                    )
                    // One dot is drawn per allowed invite, with the first current dots passed
                    // true. For example, max = 5 and min = 2 give five dots, the first two marked,
                    // and the text below shows "2/5".
                    Row(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(top = 56.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // With max at 0 or below the range is empty, and only the texts and
                        // buttons show.
                        for (i in 0 until max) {
                            InviteProgressDot(i < current)
                        }
                    }
                    Text(
                        text = stringResource(WordingR.string.premium_inivite_friend_progress, "$current/$max"),
                        modifier = Modifier
                            .padding(horizontal = 20.dp, vertical = 16.dp)
                            .align(Alignment.CenterHorizontally),
                        style = TextStyle(
                            color = colorResource(R.color.gray_04),
                            fontSize = 16.sp,
                            fontWeight = FontWeight(400),
                            letterSpacing = 0.48.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 22.4.sp
                        )
                    )
                    Row(
                        modifier = Modifier.padding(start = 20.dp, top = 56.dp, end = 20.dp, bottom = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(20.dp)
                    ) {
                        // The square button copies the invite link and closes the sheet without
                        // sharing.
                        Button(
                            onClick = {
                                copyToClipboard(link)
                                showInviteSheet = null
                                coroutineScope.launch { sheetState.hide() }
                            },
                            modifier = Modifier.size(48.dp),
                            shape = RoundedCornerShape(50),
                            colors = ButtonDefaults.textButtonColors(containerColor = colorResource(R.color.gray_06)),
                            contentPadding = PaddingValues(0.dp)
                        ) {
                            Text(stringResource(android.R.string.copy))
                        }
                        // The state is cleared before ShareLinks.share is called, so the sheet
                        // leaves composition while the share flow starts. The activity lifecycle
                        // is handed to the share call.
                        Button(
                            onClick = {
                                showInviteSheet = null
                                ShareLinks.share(this@CoinsEngageActivity, link, lifecycle)
                                coroutineScope.launch { sheetState.hide() }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .requiredSizeIn(minHeight = 48.dp),
                            shape = RoundedCornerShape(50),
                            colors = ButtonDefaults.textButtonColors(containerColor = colorResource(R.color.gray_06)),
                            contentPadding = PaddingValues(0.dp)
                        ) {
                            Icon(Icons.Default.Share, contentDescription = null)
                        }
                    }
                }
            }
        }
        // Registered once per onCreate, after the content is set, with this activity passed for
        // both parameters.
        purchaseViewModel.observeState(this, this)
    }
}
