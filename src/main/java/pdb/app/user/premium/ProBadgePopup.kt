/*
 * Shows a full-screen dimmed dialog with premium content (image, title, description and exit text)
 * fetched from the user API, plus a badge purchase entry that appears only for users who are not
 * Pro. All UI state lives in one LiveData of PremiumPopupState, which the Compose tree observes.
 * onViewCreated starts two independent coroutines: one loads the popup data and sets the load
 * state, and the other checks the Pro status. Each coroutine writes a copy of the current value,
 * so neither overwrites the fields the other set.
 */
package pdb.app.user.premium

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.MutableLiveData
import coil.compose.AsyncImage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import pdb.app.base.ui.FullScreenDialogFragment
import pdb.app.common.UserContext
import unnamed.LoadState
import unnamed.PagingWidgets
import unnamed.PremiumPayEntry
import unnamed.PremiumPopupState
import unnamed.RepositoryExecutor
import unnamed.UserApi
import unnamed.asColdFlow
import unnamed.firstWithFlow
import unnamed.handleError
import unnamed.launchInLifecycle
import unnamed.ApiProvider
import unnamed.onClick

class ProBadgePopup : FullScreenDialogFragment() {
    /**
     * Starts non-null because every update uses value?.copy(...). With a null value, each update
     * would stay null and nothing would render.
     */
    private val premiumState = MutableLiveData(PremiumPopupState())

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).also {
        it.setContent {
            // Each assignment to premiumState.value triggers a recomposition here.
            val pState by premiumState.observeAsState()
            val data = pState?.premiumPopupData
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color(0x99000000))
                    .onClick {
                        // dismissAllowingStateLoss avoids the IllegalStateException that dismiss()
                        // throws after the fragment's state has been saved.
                        dismissAllowingStateLoss()
                    }, contentAlignment = Alignment.TopStart
            ) {
                // The content column is shown only once popup data exists. The load-state overlay
                // below is drawn independently of it.
                if (pState != null && data != null) {
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        verticalArrangement = Arrangement.spacedBy(24.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // This spacer and the one at the end have equal weights, so they split the
                        // leftover height and center the content vertically. spacedBy(24.dp) still
                        // inserts a 24dp gap next to each spacer.
                        Spacer(Modifier.weight(1f))
                        AsyncImage(
                            data.image.picURL, "", modifier = Modifier.size(180.dp).align(Alignment.CenterHorizontally),
                            contentScale = ContentScale.FillWidth
                        )
                        Text(
                            text = data.title,
                            modifier = Modifier
                                .padding(horizontal = 48.dp)
                                .align(Alignment.CenterHorizontally),
                            style = TextStyle(
                                color = Color(0xF2FFFFFF),
                                fontSize = 20.sp,
                                fontWeight = FontWeight(600),
                                letterSpacing = 0.6.sp,
                                textAlign = TextAlign.Center,
                                lineHeight = 28.sp
                            )
                        )
                        Text(
                            text = data.description,
                            modifier = Modifier
                                .padding(horizontal = 48.dp)
                                .align(Alignment.CenterHorizontally),
                            style = TextStyle(
                                color = Color(0xF2FFFFFF),
                                fontSize = 16.sp,
                                fontWeight = FontWeight(400),
                                letterSpacing = 0.48.sp,
                                textAlign = TextAlign.Center,
                                lineHeight = 22.4.sp
                            )
                        )
                        // Stays hidden until the Pro check in onViewCreated sets showGetBadge. It
                        // then animates in only for non-Pro users.
                        AnimatedVisibility(
                            visible = pState?.showGetBadge == true,
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                            content = PremiumPayEntry.PremiumBadgeInPopup.getContent()
                        )
                        // The 32dp top padding adds to the column's 24dp spacing, giving a 56dp
                        // gap above the exit text.
                        Text(
                            text = data.exit,
                            modifier = Modifier
                                .padding(start = 48.dp, top = 32.dp, end = 48.dp)
                                .align(Alignment.CenterHorizontally),
                            style = TextStyle(
                                color = Color(0x80FFFFFF),
                                fontSize = 12.sp,
                                fontWeight = FontWeight(400),
                                letterSpacing = 0.24.sp,
                                textAlign = TextAlign.Center,
                                lineHeight = 16.8.sp
                            )
                        )
                        Spacer(Modifier.weight(1f))
                    }
                }
                // Every non-null loadState is passed on, including SUCCESS. What appears in each
                // state is decided by PagingWidgets.loadState. The retry callback is empty.
                when (val load = pState?.loadState) {
                    null -> {}
                    else -> Box(Modifier.align(Alignment.Center)) {
                        PagingWidgets.loadState(state = load) {}
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The data fetch and the Pro check run concurrently, and either may finish first.
        fetchPremiumData()
        launchInLifecycle {
            // The badge entry is only shown to users who are not Pro yet.
            UserContext.current().ensureUserInfo().asColdFlow()
                .filterNotNull().map { it.isProUser() }
                .firstWithFlow {
                    // The value is inverted: a Pro user gets showGetBadge = false.
                    premiumState.value = premiumState.value?.copy(showGetBadge = !it)
                }
        }
    }

    fun fetchPremiumData() {
        launchInLifecycle {
            // LOADING is set before the request, so the overlay appears while the content column
            // is still empty.
            premiumState.value = premiumState.value?.copy(loadState = LoadState.LOADING)
            RepositoryExecutor.withService(UserApi::class.java) {
                val result = getPremiumData(ApiProvider.accessToken)
                // If handleError throws for the result's error, this coroutine fails.
                // invokeOnCompletion then records ERROR instead of SUCCESS.
                result.error.handleError()
                result.data
            }.let {
                // SUCCESS is set together with the data. If result.data is null, the content
                // column stays hidden even though the state is SUCCESS.
                premiumState.value = premiumState.value?.copy(premiumPopupData = it, loadState = LoadState.SUCCESS)
            }
        }.invokeOnCompletion {
            // Cancellation, such as the lifecycle ending when the dialog is dismissed, is excluded
            // so it is not shown as a load error. Any other failure sets ERROR.
            if (it != null && it !is CancellationException) {
                premiumState.value = premiumState.value?.copy(loadState = LoadState.ERROR)
            }
        }
    }
}
