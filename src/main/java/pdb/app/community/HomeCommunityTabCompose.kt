/*
 * Renders the home screen's community tab as a Compose fragment: a top bar, a four-page pager,
 * pull-to-refresh tied to the feed of the current page, and a pulsing create-post button with an
 * optional guide card above it. The lifecycle code and the composable share state through the
 * MutableLiveData fields. onViewCreated writes tabIndex and guideVisible, and content observes
 * them with observeAsState. Pull-to-refresh reloads whichever view-model flow matches the current
 * page. The reload runs on viewModelScope with the current user id.
 */
package pdb.app.community

import android.os.Bundle
import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.pullrefresh.PullRefreshIndicator
import androidx.compose.material3.pullrefresh.pullRefresh
import androidx.compose.material3.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import pdb.app.base.R
import pdb.app.base.ui.BaseComposeFragment
import pdb.app.common.UserContext
import pdb.app.wording.R as WordingR
import unnamed.AppTopBarScaffold
import unnamed.CmsManager
import unnamed.ComposeTopBarLambdas
import unnamed.FragmentCallbacks
import unnamed.clickable
import unnamed.LoadState
import androidx.lifecycle.viewModelScope

/**
 * Community tab of the home screen, built with Jetpack Compose.
 */
class HomeCommunityTabCompose :
    BaseComposeFragment(),
    FragmentCallbacks,
    View.OnClickListener {

    //@formatter:off
    val viewModel by lazy {
        // Created lazily on first access, which is either onViewCreated or the first composition
        // of content. The cast narrows the result of getViewModel to this screen's view model
        // type.
        getViewModel(HomeCommunityViewModel::class.java, true) as HomeCommunityViewModel
    }
    /**
     * Holds the user's configured default page index and starts at 0. It is read once as the
     * pager's initialPage. rememberPagerState uses that value only when the state is first
     * created, so later posts do not move an existing pager.
     */
    val tabIndex          = MutableLiveData(0)
    /**
     * Set to true by the callback passed to showGuideIfNeeded. It drives the fade-in of the guide
     * card above the create button.
     */
    val guideVisible      = MutableLiveData(false)
    /**
     * When true, the create-button column slides 168dp to the right over 500ms. When false, it
     * slides back to zero offset.
     */
    private val fabVisible        = MutableLiveData(false)
    val loadingFlag       = MutableLiveData(false)
    //@formatter:on

    override fun onTabSelected() = Unit
    override fun onTabReselected() = super.onTabReselected()

    //#region Implements View.OnClickListener
    override fun onClick(view: View?) {
        when (view?.id) {
        }
    }
    //#endregion

    //#region Lifecycles -----------------------------------------------------------------------
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Asks CmsManager to refresh the banner for the current user each time the view is
        // created.
        CmsManager.refreshBanner(userId = UserContext.currentUserId())
        launchInView {
            // collectLatest drops work for an older config as soon as a newer one arrives.
            // postValue can be called from any thread, and if several posts land before the main
            // thread runs, only the last one is delivered.
            UserContext.instance().userConfigState
                .map { it.defaultCommunityTab }
                .collectLatest { tabIndex.postValue(it) }
        }
        // The callback uses value rather than postValue, so it must run on the main thread.
        viewModel.showGuideIfNeeded(viewLifecycleOwner) { guideVisible.value = true }
    }
    //#endregion

    //#region Components
    override val content: @Composable () -> Unit
        get() = {
            val context  = LocalContext.current
            val tabs     = remember {
                // Remembered without keys, so the strings are read once per composition entry. The
                // list order sets page indices 0 to 3, and pageCount is tabs.size, which is 4.
                listOf(
                    context.getString(WordingR.string.community_boards_tabs),
                    context.getString(WordingR.string.community_tab_gallery),
                    context.getString(WordingR.string.community_tab_following),
                    context.getString(WordingR.string.community_tab_local),
                )
            }
            val page    = tabIndex.observeAsState()
            val idx     = page.value ?: 0
            val pagerState = rememberPagerState(
                initialPage          = idx,
                initialPageOffsetFraction = 0f,
                pageCount            = { tabs.size },
            )
            val scope    = rememberCoroutineScope()
            val selected = pagerState.currentPage
            // Each pager page has its own refreshable feed
            val flow     = remember(selected) {
                // Keyed on the selected page, so the flow is chosen again only when the page
                // changes. For example, page 2 maps to regionFlow, and page 0 or any unmatched
                // index falls back to feedFlow. The refreshing flag below is remembered per flow
                // and is true while that flow's loadState is LOADING.
                when (pagerState.currentPage) {
                    1            -> viewModel.userFlow
                    2            -> viewModel.regionFlow
                    3            -> viewModel.communityFlow
                    else         -> viewModel.feedFlow
                }
            }
            val refreshed = remember(flow) { flow.state().map { it.loadState == LoadState.LOADING } }.collectAsState(false)
            val refreshState = rememberPullRefreshState(
                refreshing = refreshed.value,
                onRefresh  = { flow.reload(viewModel.viewModelScope, UserContext.currentUserId(), true) },
            )

            Box {
                // pullRefresh sends drag gestures on this column to refreshState. Its onRefresh
                // reloads the selected flow on viewModelScope with true as the last argument.
                // Because it runs on viewModelScope, the reload keeps running if this composition
                // leaves.
                Column(
                    modifier              = Modifier
                        .pullRefresh(refreshState),
                    verticalArrangement   = Arrangement.Top,
                    horizontalAlignment   = Alignment.Start
                ) {
                    // A zIndex of 10 against 9 for the pager area makes the bar draw over page
                    // content wherever the two overlap.
                    AppTopBarScaffold(
                        modifier = Modifier
                            .zIndex(10f)
                            .background(colorResource(R.color.content_bg)),
                        title = ComposeTopBarLambdas.titleLambda,
                        navigationIcon = {
                            Box { BackArrowIcon(this@HomeCommunityTabCompose)(this) }
                        },
                        actions = ComposeTopBarLambdas.inboxIconLambda
                    )
                    // Fills the space left in the column below the top bar.
                    BoxWithConstraints(
                        modifier = Modifier
                            .fillMaxSize()
                            .zIndex(9f)
                    ) {
                    // Shares pagerState with the flow selection above. Any page change made here
                    // also changes which feed the pull gesture reloads.
                    TabPagerContent(
                        fragment = this@HomeCommunityTabCompose,
                        pagerState = pagerState,
                        tabs = tabs,
                        scope = scope,
                        context = context
                    )
                    }
                }

                // Floating action button(s) at bottom-right, slid out to the right when fabVisible is set
                val targetOffsetX by animateDpAsState(
                    if (fabVisible.observeAsState().value == true) 168.dp else 0.dp,
                    tween(500),
                    "offset"
                )
                // Placed at the bottom-right of the root Box. The offset is applied before the
                // padding, so the 168dp slide moves the whole padded column, including its 24dp
                // end margin.
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .offset(x = targetOffsetX)
                        .padding(bottom = 75.dp, end = 24.dp),

                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Fades the guide card in when guideVisible becomes true and fades it out when
                    // it turns false.
                    AnimatedVisibility(
                        visible = guideVisible.observeAsState().value == true,
                        enter   = fadeIn(),
                        exit    = fadeOut(),
                    ) {
                        // The returned lambda is invoked with the AnimatedVisibilityScope receiver
                        // of this block.
                        AnimatedCardContent(this@HomeCommunityTabCompose)(this)
                    }

                    // Aligned End even though the column aligns children Start, so the create
                    // button stays at the right edge when the guide card is wider.
                    Box(
                        modifier = Modifier
                            .align(Alignment.End)
                            .clickable(onClick = CreatePostAction),
                        contentAlignment = Alignment.Center,
                    ) {

                        // Both Animatables start at 1, which means full size and full opacity.
                        val scale = remember { Animatable(1f) }
                        val alpha = remember { Animatable(1f) }

                        // Pulse the scale
                        LaunchedEffect(scale) {
                            // An infiniteRepeatable spec never finishes, so animateTo suspends
                            // until the effect is cancelled and the loop body normally runs only
                            // once. The default 300ms tween makes the scale swing between 1.0 and
                            // 1.05 with ease-in-out.
                            while (true) {
                                scale.animateTo(
                                    targetValue = 1.05f,
                                    animationSpec = infiniteRepeatable(
                                        animation = tween(easing = FastOutSlowInEasing),
                                        repeatMode = RepeatMode.Reverse
                                    )
                                )
                            }
                        }

                        // Pulse the opacity
                        LaunchedEffect(alpha) {
                            // Opacity swings linearly between 1.0 and 0.95 on the same default
                            // duration. Its key is a remembered Animatable, so the effect starts
                            // once and runs until the button leaves composition.
                            while (true) {
                                alpha.animateTo(
                                    targetValue = .95f,
                                    animationSpec = infiniteRepeatable(
                                        animation = tween(easing = LinearEasing),
                                        repeatMode = RepeatMode.Reverse
                                    )
                                )
                            }
                        }

                        // This painter feeds only the pulsing image. The stacked images below load
                        // their own painters.
                        val bitmap = painterResource(R.drawable.ic_fab_add)

                        // Reads scale.value and alpha.value during composition, so each animation
                        // frame recomposes this image. The empty contentDescription gives
                        // accessibility services no label.
                        Image(
                            painter      = bitmap,
                            contentDescription = "",
                            modifier     = Modifier
                                .size(56.dp)
                                .scale(scale.value)
                                .alpha(alpha.value)
                        )

                        // Centred by the parent Box's contentAlignment, so it overlaps the pulsing
                        // image. Inside it, the later image draws on top. ContentScale.Inside
                        // keeps the feather at its own size or smaller and never scales it up.
                        Box {
                            // background "page"
                            Image(
                                painter = painterResource(R.drawable.ic_fab_add),
                                contentDescription = "",
                                modifier = Modifier
                                    .size(56.dp)
                            )
                            // "writing"
                            Image(
                                painter = painterResource(R.drawable.ic_feather),
                                contentDescription = "",
                                modifier = Modifier
                                    .size(56.dp),
                                contentScale = ContentScale.Inside
                            )
                        }

                    }
                } // end FAB Column

                // The indicator is the last child of the root Box, so it draws above the column
                // and the FAB. It uses the same refreshing value that drives refreshState.
                PullRefreshIndicator(
                    refreshing = refreshed.value,
                    state = refreshState,
                    modifier = Modifier.align(Alignment.TopCenter),
                    contentColor = colorResource(R.color.pbdgreen_04)
                )
            } // end root Box
        }
    //#endregion
}
