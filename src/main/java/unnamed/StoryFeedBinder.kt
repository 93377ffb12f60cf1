/*
 * Binds one profile feed entry into a Compose view held by the item binding: a vertical list whose
 * first item is a clipped, tap-driven horizontal pager of story images with a progress indicator,
 * gradient, mute button and bottom user info, and whose optional second item is an about-me
 * section. State flows one way: setStory, bindStory, the pager controller and the
 * StoryProgressListener overrides write copies of PagerState, IndicatorState and heightState into
 * LiveData, and the composition installed in init observes them. Taps in the pager pick a target
 * page, animate to it and report it to pagerController. Playback events from PlayerManager reach
 * the about-me section through userMoreInfoState. setStory reads the resolver and the profile
 * listener when it runs, so both should be set first.
 */
package unnamed

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.imageLoader
import coil.request.ImageRequest
import android.graphics.Bitmap
import kotlinx.coroutines.launch
import pdb.app.base.R as BaseR
import pdb.app.common.UserContext
import pdb.app.compose.LinearGradient
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.user.User
import pdb.app.user.R
import pdb.app.user.databinding.ItemProfileFeedComposeBinding
import pdb.app.user.irl.AboutMe
import pdb.app.user.irl.IRLUserMoreInfoView
import pdb.app.user.irl.PlayerOverlayActionView
import pdb.app.user.irl.createMoreInfoState

/**
 * Null callbacks are skipped. The binder passes itself to its pager controller's constructor, and
 * its setItemCount and setProgress overrides feed the story indicator.
 */
class StoryFeedBinder(
    private val binding: ItemProfileFeedComposeBinding,
    private val feedPlayTouchInterceptor: FeedPlayTouchInterceptor = NoOpFeedPlayTouchInterceptor,
    private val onOverlayEvent: ((OverlayEvent) -> Unit)? = null,
    private val onDoubleTap: (() -> Unit)? = null,
    private val onStoryAttach: ((ProfileFeed) -> Unit)? = null,
    private val onLongPress: (() -> Unit)? = null,
    private val onStoryRequest: ((ProfileFeed) -> Unit)? = null,
    private val onNeedEdit: (() -> Boolean)? = null
) : StoryProgressListener {
    var playerOverlay: PlayerOverlayActionView? = null
    /**
     * setStory calls this with each feed that differs from the previous one; a non-null result has
     * its first story preloaded.
     */
    private var storyResolver: ((ProfileFeed) -> ProfileFeed?)? = null
    /**
     * Last feed given to setStory. updateUserInfoState matches against its track url, toggleMute
     * plays its track, and rebindStory binds it again.
     */
    private var story: ProfileFeed? = null
    /**
     * Starts with zero progress and zero items. Each write copies the current value, so setting
     * one field keeps the other.
     */
    private val indicatorState = MutableLiveData(IndicatorState(0f, 0))
    /**
     * Built with this binder and a lambda that returns true. Its page-change callback is installed
     * in init.
     */
    private val pagerController = ScrollStateListener(this) { true }

    /**
     * One snapshot of everything the pager content reads. Writers always copy the current value,
     * so fields they don't name survive. id identifies the bound feed and keys the scroll-to-top
     * effect; currentItem is the index of the visible story.
     */
    data class PagerState(
        val id: String,
        val stories: List<StoryItem>,
        val state: UserBottomInfoState? = null,
        val currentItem: Int = 0,
        val userInfoAlpha: Float = 1f,
        val userInfoVisible: Boolean = true,
        val irlUserInfoState: IrlUserInfoState? = null,
        val preloadStory: StoryItem? = null
    )

    /**
     * Starts with an empty id and no stories, so the pager has zero pages until bindStory runs.
     */
    private val pagerState = MutableLiveData(
        PagerState(
            id = "",
            stories = emptyList()
        )
    )

    /**
     * Height of the story box in pixels. It is 0 until init computes a first value, and
     * updateHeight replaces it later.
     */
    private var heightState = MutableLiveData<Int>(0)

    data class IndicatorState(
        val progress: Float,
        val itemCount: Int
    )

    /**
     * Wires the root view's gestures, sets the first height and installs the Compose content once
     * for this binder.
     */
    init {
        with(binding) {
            root.setVerticalGesture(true)
            // minScroll is 16dp in pixels, 48px at density 3. isScroll is a plain local captured
            // by the content lambda, so once it becomes true it stays true for this binder.
            val minScroll = DensityUtils.dpToPx(16)
            var isScroll = false
            root.setOnDoubleTab {
                onDoubleTap?.invoke()
                true
            }
            // A long press on the root goes to pagerController, not to onLongPress; onLongPress
            // fires instead the first time the list scrolls past minScroll.
            root.setOnLongPress {
                pagerController.onLongPress()
            }
            // Screen height minus the top offset and 50dp plus 56dp. Example at density 3 with a
            // 2400px screen and a 100px top offset: 2400 - 100 - 150 - 168 = 1982px.
            heightState.value = AppUtils.screenHeight - PullDimens.topOffset() - DensityUtils.dpToPx(50) - DensityUtils.dpToPx(56)
            // The reported index is clamped: any index outside the bound stories resets to 0. For
            // example, with 3 stories an index of 3 gives 0. The id argument is not used.
            pagerController.setOnPageChanged { id, currentItem ->
                pagerState.value = pagerState.value?.let {
                    it.copy(
                        currentItem = if (currentItem in 0 until it.stories.size)
                            currentItem else 0
                    )
                }
            }
            profilePager.setContent {
                val lifecycleOwner = LocalLifecycleOwner.current
                // Keyed on the lifecycle owner, so the playback observer is registered once per
                // owner, not once per recomposition, and removed when the composition is disposed.
                DisposableEffect(lifecycleOwner) {
                    // Every playback event is routed through updateUserInfoState, which keeps its
                    // state only when the url matches the bound track.
                    val eventsLiveData = PlayerManager.instance().eventsLiveData()
                    val observer = Observer<MediaPlayer2.Event?> { player ->
                        updateUserInfoState(player)
                    }
                    eventsLiveData.observe(lifecycleOwner, observer)
                    onDispose { eventsLiveData.removeObserver(observer) }
                }
                // Shared by the scroll-past-minimum check, the scroll-to-top effect and the
                // user-info callbacks that scroll to item 1.
                val listState =
                    rememberLazyListState()
                // Reports only the first time the list is scrolled beyond minScroll.
                val scrolledPastMin = if (!isScroll) {
                    // With minScroll at 48px, an offset of 49px or more within the first visible
                    // item counts as scrolled.
                    val scrollOffset by remember {
                        derivedStateOf {
                            listState.firstVisibleItemScrollOffset
                        }
                    }
                    scrollOffset > minScroll
                } else {
                    false
                }
                // isScroll is set before the callback, so later recompositions take the else
                // branch and onLongPress runs at most once. isScroll is not Compose state, so
                // setting it does not itself cause recomposition.
                if (scrolledPastMin) {
                    isScroll = true
                    onLongPress?.invoke()
                }

                // The local name shadows the LiveData field. Nothing is drawn while its value is
                // null.
                val pagerState = this@StoryFeedBinder.pagerState.observeAsState().value
                if (pagerState != null) {
                    // Scope of this composition, used by the tap handlers and the user-info
                    // callbacks to launch scroll animations.
                    val scope = rememberCoroutineScope()

                    val context = LocalContext.current
                    val imageLoader = context.imageLoader
                    // Keyed on id, so each newly bound feed scrolls the list back to the top and
                    // enqueues its preload once. setStory sets preloadStory before bindStory
                    // changes id, and both writes happen in the same call, so the effect for the
                    // new id sees that preload. A preload change alone, with the same id, does not
                    // restart the effect.
                    LaunchedEffect(pagerState.id) {
                        listState.animateScrollToItem(0)
                        pagerState.preloadStory?.let { item ->
                            imageLoader.enqueue(
                                ImageRequest.Builder(context)
                                    .lifecycle(lifecycleOwner)
                                    .data(item.toImageModel())
                                    .build()
                            )
                        }
                    }

                    LazyColumn(
                        modifier = Modifier
                            .padding(start = 12.dp, top = 8.dp, end = 12.dp)
                            .fillMaxWidth(), state = listState
                    ) {
                        // At density 3, a heightState of 1982px becomes about 660.7dp, minus 16dp,
                        // so about 644.7dp.
                        item {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height((heightState.observeAsState().value ?: 0).pxToDp() - 16.dp)
                                    .clip(RoundedCornerShape(24.dp))
                            ) {
                                // When the stories list changes by equality, a new pager fades in.
                                // Because rememberPagerState sits inside the crossfade content,
                                // each list gets a fresh pager state that opens at currentItem.
                                Crossfade(pagerState.stories, label = "pager") { stories ->
                                    val pState = rememberPagerState(initialPage = pagerState.currentItem) { stories.size }
                                    // User swiping is off, so pages change only through the tap
                                    // handler and the currentItem effect. One page past the
                                    // viewport on each side is composed, so neighbouring images
                                    // start loading early.
                                    HorizontalPager(
                                        state = pState,
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .background(colorResource(BaseR.color.bg_03))
                                            .pointerInput(Unit) {
                                                // Taps on the right half go to the next page, on the left half to the previous one.
                                                detectTapGestures { offset ->
                                                    val midPoint =
                                                        (AppUtils.screenWidth - DensityUtils.dpToPx(24)) / 2
                                                    // The midpoint is the screen width minus 24dp,
                                                    // halved. That 24dp equals the list's 12dp start and
                                                    // end padding. At 1080px and density 3 it is (1080 -
                                                    // 72) / 2 = 504px. Going forward from the last page
                                                    // wraps to 0: with 3 pages, page 2 goes to 0.
                                                    if (offset.x > midPoint) {
                                                        val next =
                                                            if (pState.currentPage + 1 >= pState.pageCount) {
                                                                0
                                                            } else {
                                                                pState.currentPage + 1
                                                            }
                                                        // A viewer with no story of their own sees only the first
                                                        // story of a profile; going on asks them to add theirs.
                                                        if (next > 0 && onNeedEdit?.invoke() == true) {
                                                            // Returning here leaves the page and the controller
                                                            // untouched. A wrap to page 0 never takes this
                                                            // branch, because next is then 0.
                                                            onOverlayEvent?.invoke(OverlayEvent.EDIT_PROFILE)
                                                            return@detectTapGestures
                                                        }

                                                        // The animation runs on the scope while the
                                                        // controller is told at once, without waiting for
                                                        // the animation to finish.
                                                        scope.launch {
                                                            pState.animateScrollToPage(next)
                                                        }
                                                        // Reports the target page, together with the bound
                                                        // feed's id, to pagerController.
                                                        pagerController.onPageTapped(
                                                            next,
                                                            pagerState.id
                                                        )
                                                    } else {
                                                        // Going back from page 0 wraps to the last page:
                                                        // with 3 pages, page 0 goes to 2. That 2 is above 0,
                                                        // so the edit check below applies, while going back
                                                        // from page 1 to 0 always passes.
                                                        val prev =
                                                            if (pState.currentPage - 1 < 0) {
                                                                pState.pageCount - 1
                                                            } else {
                                                                pState.currentPage - 1
                                                            }
                                                        if (prev > 0 && onNeedEdit?.invoke() == true) {
                                                            onOverlayEvent?.invoke(OverlayEvent.EDIT_PROFILE)
                                                            return@detectTapGestures
                                                        }
                                                        scope.launch {
                                                            pState.animateScrollToPage(prev)
                                                        }
                                                        pagerController.onPageTapped(
                                                            prev,
                                                            pagerState.id
                                                        )
                                                    }
                                                }
                                            },
                                        beyondViewportPageCount = 1,
                                        userScrollEnabled = false
                                    ) { page ->
                                        Box(modifier = Modifier.fillMaxSize()) {
                                            // The painter state of each page is remembered, so the
                                            // loading drawable follows that page's image load. The
                                            // onState lambda is remembered too, so AsyncImage gets
                                            // the same instance on each recomposition.
                                            var state by remember {
                                                mutableStateOf<AsyncImagePainter.State>(AsyncImagePainter.State.Empty)
                                            }
                                            // An index past the end of the list gives null.
                                            val story = stories.getOrNull(page)
                                            AsyncImage(
                                                model = story?.toImageModel(),
                                                contentDescription = "",
                                                modifier = Modifier.fillMaxSize(),
                                                onState = remember {
                                                    { newState: AsyncImagePainter.State -> state = newState }
                                                },
                                                contentScale = ContentScale.Crop
                                            )
                                            // The loading drawable is drawn over the image only
                                            // while the painter state is Loading or Error.
                                            if (state is AsyncImagePainter.State.Loading || state is AsyncImagePainter.State.Error) {
                                                Image(
                                                    painter = painterResource(R.drawable.ic_loading_story),
                                                    contentDescription = "",
                                                    modifier = Modifier.align(Alignment.Center)
                                                )
                                            }
                                        }
                                    }
                                    // Jumps without animation whenever currentItem or id changes,
                                    // for example after resetScroll sets 0 or the controller
                                    // reports a page.
                                    LaunchedEffect(pagerState.currentItem, pagerState.id) {
                                        pState.scrollToPage(pagerState.currentItem)
                                    }
                                }
                                // The children of the Box are drawn in order, so this gradient
                                // lies over the images, and the indicator, mute button and user
                                // info lie over the gradient.
                                Box(
                                    Modifier
                                        .fillMaxSize()
                                        .background(
                                            LinearGradient(
                                                colors = listOf(
                                                    Color.Transparent,
                                                    Color.Black.copy(alpha = 0.2f),
                                                    Color.Black.copy(alpha = 0.7f)
                                                ),
                                                start = Offset.Zero,
                                                end = Offset(0f, Float.POSITIVE_INFINITY),
                                                tileMode = TileMode.Clamp
                                            )
                                        )
                                )
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(start = 24.dp, top = 11.dp, end = 24.dp)

                                ) {
                                    val indicator = indicatorState.observeAsState().value
                                    if (indicator != null) {
                                        // Progress and item count come from setProgress and
                                        // setItemCount; bindStory sets the count but leaves
                                        // progress unchanged.
                                        StoryIndicator.storyIndicator(
                                            progress = indicator.progress,
                                            itemCount = indicator.itemCount,
                                            activeColor = Color.White.copy(alpha = 0.5f),
                                            inactiveColor = Color.White.copy(alpha = 0.2f)
                                        )
                                    }
                                }

                                if (pagerState.userInfoVisible) {
                                    // A null muted value counts as not muted.
                                    val isVolumeMuted = IRLTrack.volumeMuted.observeAsState().value == true
                                    Image(
                                        painter = if (isVolumeMuted) {
                                            painterResource(id = BaseR.drawable.ic_mute_volume)
                                        } else {
                                            painterResource(id = BaseR.drawable.ic_volume_on)
                                        },
                                        contentDescription = "",
                                        modifier = Modifier
                                            .padding(top = 32.dp, end = 16.dp)
                                            .size(32.dp)
                                            .background(Color(0x33000000), CircleShape)
                                            .align(Alignment.TopEnd)
                                            .onClick {
                                                // toggleMute persists the new state and restarts the
                                                // bound track when unmuting.
                                                toggleMute()
                                            },
                                        contentScale = ContentScale.Inside,
                                        colorFilter = ColorFilter.tint(Color(0xF2FFFFFF))
                                    )
                                }
                                // Shown only once bindStory has supplied a bottom state.
                                // setUserInfoHidden changes only the alpha, so the info keeps its
                                // place in the layout while hidden.
                                pagerState.state?.let {
                                    AnimatedVisibility(
                                        visible = pagerState.userInfoVisible,
                                        modifier = Modifier
                                            .align(Alignment.BottomCenter)
                                            .fillMaxWidth()
                                    ) {
                                        // Both callbacks scroll the list to item 1, the about-me
                                        // item, which exists only when irlUserInfoState is set.
                                        IRLBottomUserInfo(
                                            Modifier
                                                .padding(start = 16.dp, end = 16.dp, bottom = 108.dp)
                                                .alpha(pagerState.userInfoAlpha)
                                                .fillMaxWidth()
                                                .align(Alignment.BottomCenter),
                                            it,
                                            { scope.launch { listState.animateScrollToItem(1) } },
                                            { scope.launch { listState.animateScrollToItem(1) } }
                                        )
                                    }
                                }
                            }
                        }
                        // Present only when bindStory found that the feed's user is a User.
                        pagerState.irlUserInfoState?.let { state ->
                            item {
                                // The context menu is hidden on the current user's own profile. A
                                // menu click passes the bound feed to onStoryRequest.
                                AboutMe(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(top = 12.dp),
                                    state,
                                    userMoreInfoState,
                                    showContextMenu = !UserContext.isCurrentUser(state.uid),
                                    onContextMenuClick = {
                                        getStory()?.let { onStoryRequest?.invoke(it) }
                                    },
                                    onShare = {
                                        if (state.previewMode) {
                                            // The event name depends only on previewMode. The
                                            // share sheet opens only when the current activity is
                                            // a FragmentActivity; otherwise nothing happens.
                                            Analytics.logEvent("othersIRLRecommendClick")
                                        } else {
                                            Analytics.logEvent("othersMeetRecommendClick")
                                        }
                                        (ContextHolder2.currentActivity() as? FragmentActivity)?.let { activity ->
                                            ShareToSheet.show(
                                                activity.supportFragmentManager,
                                                "",
                                                ShareLinks.buildUserShareLink(state.uid),
                                                "IRL"
                                            )
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Compose state, so AboutMe recomposes when playback events change it. It starts at the None
     * state.
     */
    private var userMoreInfoState by mutableStateOf(
        IRLUserMoreInfoView.TrackState(MediaPlayer2.State.None)
    )

    /**
     * An event counts only when its url equals the bound track's url; otherwise the state resets
     * to None. For example, a track url of "a" with an event for "b" gives None. A null event
     * together with a missing track also compares equal, but its play state then falls back to
     * None anyway.
     */
    private fun updateUserInfoState(info: MediaPlayer2.Event?) {
        userMoreInfoState = if (info?.url == story?.track?.url) {
            IRLUserMoreInfoView.TrackState(
                info?.playState ?: MediaPlayer2.State.None
            )
        } else {
            IRLUserMoreInfoView.TrackState(MediaPlayer2.State.None)
        }
    }

    /**
     * Copies the current value, so the progress is kept.
     */
    override fun setItemCount(itemCount: Int) {
        indicatorState.value = indicatorState.value?.copy(itemCount= itemCount)
    }

    /**
     * Copies the current value, so the item count is kept.
     */
    override fun setProgress(progress: Float) {
        indicatorState.value = indicatorState.value?.copy(progress= progress)
    }

    /**
     * Returns null when there are no stories or currentItem is out of range.
     */
    fun getCurrentStoryItem(): StoryItem?
    {
        return pagerState.value?.let {
            it.stories.getOrNull(it.currentItem)
        }
    }

    /**
     * Replaces id, stories, the bottom user state, currentItem (set to 0) and the about-me state.
     * Alpha, visibility and preloadStory are kept.
     */
    fun bindStory(item: ProfileFeed) {
        pagerState.value = pagerState.value?.copy(
            id = item.id,
            stories = item.stories,
            state = UserBottomInfoState(item.user, showNearby = item.user.nearby()),
            currentItem = 0,
            irlUserInfoState = (item.user as? User)?.let {
                // An error while reading the current user's mbti is caught by runCatching and
                // becomes null.
                it.createMoreInfoState(
                    item.track,
                    UserContext.getCoverUrl(),
                    runCatching { UserContext.get().ensureUserInfo().value?.mbti() }.getOrNull()
                )
            }
        )
        // Updates the indicator's item count only; progress stays as it was.
        setItemCount(item.stories.size)
    }

    /**
     * A feed with no stories clears the preload.
     */
    fun setPreloadStory(item: ProfileFeed) {
        pagerState.value = pagerState.value?.copy(preloadStory = item.stories.firstOrNull())
    }

    /**
     * Scrolls the root view to its origin and returns the pager to page 0; the list's own scroll
     * is reset by the id effect.
     */
    fun resetScroll() {
        binding.root.scrollTo(0, 0)
        pagerState.value = pagerState.value?.copy(
            currentItem = 0
        )
    }

    fun setStoryResolver(resolver: ((ProfileFeed) -> ProfileFeed?)?) {
        storyResolver = resolver
    }

    /**
     * The resolver runs only when value differs from the previous story by equals. Rebinding, the
     * controller resume and the listener still run on every non-null call. Passing null clears
     * story but leaves the shown content as it is.
     */
    fun setStory(value: ProfileFeed?) {
        val isNewStory = story != value
        story = value
        if (value != null && isNewStory) {
            storyResolver?.invoke(value)?.let { setPreloadStory(it) }
        }
        if (value != null) {
            resetScroll()
            bindStory(value)
            // Hands the controller the feed id and its story count.
            pagerController.resumeFrom(value.id, value.stories.size)
            onProfileChanged?.invoke(value)
        }
    }

    /**
     * Set through setOnPageChanged and called at the end of each non-null setStory.
     */
    private var onProfileChanged: ((ProfileFeed) -> Unit)? = null

    /** [listener] gets each profile bound with [setStory], once its stories play. */
    fun setOnPageChanged(listener: (ProfileFeed) -> Unit) {
        onProfileChanged = listener
    }

    fun getStory(): ProfileFeed? = story

    fun getPagerController(): ScrollStateListener = pagerController

    /**
     * A null muted value counts as false. The saved preference takes the muted value read back
     * after setting it, under a key built with the current user id. Only unmuting goes on to
     * restart the bound track: it is resumed if preloaded, or else played once without looping.
     */
    private fun toggleMute() {
        val next = !(IRLTrack.volumeMuted.value ?: false)
        IRLTrack.setVolumeMuted(next)
        AppPreferences.putBoolean("IRLVolumeMuted" + UserContext.currentUserId(), IRLTrack.volumeMuted.value == true)
        if (IRLTrack.volumeMuted.value == true) return
        story?.track?.url?.let { url ->
            if (PlayerManager.instance().isPreloaded(url)) {
                PlayerManager.instance().resume(url)
            } else {
                PlayerManager.instance().play(
                    Uri.parse(url),
                    playWhenReady = true,
                    looping = false
                )
            }
        }
    }

    /**
     * The views are resized only when the pager's measured height differs, for example on the
     * first call before layout, when the measured height is 0. heightState is always updated, so
     * the Compose box follows either way.
     */
    fun updateHeight(height: Int) {
        if (binding.profilePager.measuredHeight != height) {
            binding.root.updateLayoutParams { this.height = height }

            binding.profilePager.updateLayoutParams { this.height = height }
        }
        heightState.value = height
    }

    fun getEmptyContent(): Pair<Bitmap, Bitmap>? {
        return null
    }

    /**
     * A hidden state sets alpha 0; userInfoVisible is left unchanged.
     */
    fun setUserInfoHidden(hidden: Boolean) {
        pagerState.value = pagerState.value?.copy(userInfoAlpha = if (hidden) 0f else 1f)
    }

    /**
     * Reapplies bindStory to the current story, which sets currentItem back to 0. Unlike setStory,
     * it skips the resolver, the scroll reset, the controller resume and the listener.
     */
    fun rebindStory() {
        story?.let(::bindStory)
    }
}
