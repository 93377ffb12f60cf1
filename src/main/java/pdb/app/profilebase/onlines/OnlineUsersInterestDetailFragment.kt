/*
 * Shows a paged three-column grid of online users for one interest source, with a header (cover,
 * title, save button) and a floating bubble entry point. onViewCreated reads the "sourceType" and
 * "id" arguments, starts the first page through viewModel.observeUsers, and builds a Compose grid
 * that renders usersLiveData and uiStateFlow. The grid loads more when near its end and slides the
 * bubble away while scrolling, then back when scrolling stops. Header updates from uiStateFlow are
 * applied by bindHobby. One loadJob variable is shared by loadMore and the error retry, and both
 * start a new collection only when no earlier one is active.
 */
package pdb.app.profilebase.onlines

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridLayoutInfo
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.Color
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.OneShotPreDrawListener
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.shape.MaterialShapeDrawable
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseFragment
import pdb.app.base.wigets.StateLayout
import pdb.app.common.UserContext
import pdb.app.fundation.ActionAlertSheet
import pdb.app.profilebase.R as ProfileR
import pdb.app.profilebase.databinding.FragmentOnlineUsersInterestDetailBinding
import pdb.app.profilebase.widgets.HappyBubbleView
import pdb.app.repo.user.UserItem
import pdb.app.wording.R as WordingR
import unnamed.DensityUtils
import unnamed.Analytics2
import unnamed.ViewBindingProperty
import unnamed.OnItemClickListener
import unnamed.OnlineSource
import unnamed.userInterestDetailItem
import unnamed.CpEmptyView
import unnamed.CpErrorView
import unnamed.CpLoadingView
import unnamed.LoadState
import unnamed.adaptiveDp
import unnamed.launchInScope
import unnamed.Prefs
import pdb.app.base.common.NestedContentBarScrollBehavior
import unnamed.behavior
import unnamed.clipToCircle
import unnamed.consumeIfChangedOrReady
import unnamed.enableBarBehavior
import unnamed.getColorCompat
import unnamed.setBarOffset
import unnamed.toColorStateList

class OnlineUsersInterestDetailFragment :
    BaseFragment<OnlineUserInterestViewModel>(
        ProfileR.layout.fragment_online_users_interest_detail,
        OnlineUserInterestViewModel::class.java,
        true,
    ),
    View.OnClickListener,
    OnItemClickListener {

    /**
     * When the root is a StateLayout, the binding is built on its content view, or on the root if
     * findContentView returns null, so the generated lookups search inside the state wrapper
     * rather than the wrapper itself.
     */
    private val binding: FragmentOnlineUsersInterestDetailBinding by ViewBindingProperty({ fragment ->
        val contentView = if (fragment.requireView() is StateLayout) {
            (fragment.requireView() as StateLayout).findContentView()
                ?: fragment.requireView()
        } else {
            fragment.requireView()
        }
        FragmentOnlineUsersInterestDetailBinding.bind(contentView)
    })

    /**
     * Created on first use by getHappyBubbleView and cached, so repeated bubble clicks reuse one
     * view instead of adding more to the root.
     */
    private var happyBubbleView: HappyBubbleView? = null

    /**
     * Always logs the click, but only hands a bubble to the shared HappyBubbleView and binds it to
     * the view lifecycle when the source widget currently has one; with no bubble, nothing else
     * happens.
     */
    private fun onSourceBubbleClick(view: View) {
        Analytics2.logEvent("sourceBubbleClick")
        val bubbleView = getHappyBubbleView()
        binding.happyBubbleSource.getHappyBubble()?.let {
            bubbleView.happyBubble = it
            bubbleView.bindLifecycle(viewLifecycleOwner)
        }
    }

    /**
     * On the first call this builds the view hidden, adds it full-size to the root
     * CoordinatorLayout, and observes insets on the fragment view (or the root if view is null).
     * It also routes onSend to analytics and viewModel.sendBubble. Later calls return the cached
     * instance.
     */
    private fun getHappyBubbleView(): HappyBubbleView {
        return happyBubbleView ?: run {
            val bubbleView = HappyBubbleView(requireContext())
            happyBubbleView = bubbleView
            bubbleView.visibility = View.GONE
            binding.root.addView(
                bubbleView,
                CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
            )
            bubbleView.setupInsetObserver(view ?: binding.root)
            bubbleView.onSend = { happyBubble, message ->
                Analytics2.logEvent("sourceBubbleSend")
                viewModel.sendBubble(happyBubble, message)
            }
            bubbleView
        }
    }

    /**
     * The guide sheet has a single action, and the lambda passed to ActionAlertSheet.show likes
     * the same item, so the guide is an extra step before liking rather than a replacement for it.
     */
    private fun showLikeGuide(item: UserItem) {
        val guideStyle = ActionAlertSheet.Style(
            imageModel = R.drawable.ic_irl_like,
            title = AnnotatedString(getString(WordingR.string.irl_reaction_guide_alert_title)),
            subtitle = AnnotatedString(getString(WordingR.string.irl_reaction_guide_alert_subtitle)),
            actions = listOf(
                ActionAlertSheet.Action(
                    R.id.common_ok,
                    AnnotatedString(getString(WordingR.string.common_like)),
                    Color(getColorCompat(R.color.gray_02)),
                ),
            ),
        )
        ActionAlertSheet.show(parentFragmentManager, guideStyle) {
            viewModel.likeUser(item)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.nav_back -> {
                activity?.finish()
            }
            // 跳转到说明页面
            ProfileR.id.tvListTitle -> {
                // The description link is read from the current user's config inside a coroutine;
                // if urlConfig or the link is null, nothing is routed.
                launchInScope {
                    UserContext.current().userConfigState.value.urlConfig?.onlineListDescriptionLink?.let {
                        Router.tryRoute(it)
                    }
                }
            }

            ProfileR.id.hobbyLayout -> {
                // Returns early when the header, its hobby status or its collected status is
                // missing, so the button does nothing until the header has loaded.
                val item = viewModel.uiStateFlow.value.headerInfo.value?.hobbyStatus ?: return
                val collectedStatus = item.collectedStatus ?: return
                // Saved either by creation or by default counts as already saved, and only unsaved
                // items send a request.
                val alreadyInList = collectedStatus.collectedByCreated || collectedStatus.collectedByDefault
                if (!alreadyInList) {
                    // Maps the item's type key to an OnlineSource; any key other than Profile or
                    // Subcategory gives null, and the click is ignored.
                    val type = when (item.itemType) {
                        OnlineSource.Profile.key -> OnlineSource.Profile
                        OnlineSource.Subcategory.key -> OnlineSource.Subcategory
                        else -> null
                    }
                    if (type != null) {
                        viewModel.refreshStatus(type, item.itemID)
                    }
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        when (view.id) {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.barContent.setBarOffset()
        (binding.rvUsers.behavior as? NestedContentBarScrollBehavior)?.bindPullListener(viewLifecycleOwner.lifecycle) { pullPrecent ->
            binding.barContent.alpha = 1 - pullPrecent
        }
        // Falls back to the default title string when no "title" argument is given.
        binding.tvListTitle.text = requireArguments().getString("title")
            ?: getString(WordingR.string.online_user_interest_title)
        binding.appTopBar.setClickListener(this)
        binding.ivCover.clipToCircle()
        // 加载相关的状态
        binding.stateLayout.addStateViews(binding.barContent, binding.rvUsers)

        val source = requireArguments().getSerializable("sourceType") as? OnlineSource
        val sourceId = requireArguments().getString("id")
        // Both the source type and its id are needed to load anything, so without either one the
        // activity finishes and no loading, listeners or animations are set up.
        if (source == null || sourceId == null) {
            activity?.finish()
            return
        }
        // Shared with the retry lambda inside the Compose content, so a load started from either
        // place blocks the other until it completes.
        var loadJob: Job? = null
        // Starts a new observeUsers collection only when none is active, so repeated near-end
        // checks during a scroll do not stack requests.
        val loadMore = {
            if (loadJob?.isActive != true) {
                loadJob = launchInScope { viewModel.observeUsers(source, sourceId).collect() }
            }
        }
        loadMore.invoke()

        // Holds the bubble's current slide animation; each new slide cancels it first, so the hide
        // and show animations never run together.
        var animation: Animator? = null
        // Slides the bubble from wherever it currently is down to 200dp. Starting from
        // translationY lets an interrupted return continue smoothly instead of jumping.
        val onScroll = {
            animation?.cancel()
            animation = ObjectAnimator.ofFloat(
                binding.happyBubbleSource,
                View.TRANSLATION_Y,
                binding.happyBubbleSource.translationY,
                DensityUtils.dpToPx(200, requireContext()).toFloat(),
            ).apply {
                duration = 350

                start()
            }
        }

        // Brings the bubble back to 0 from its current offset, a little slower than it hides.
        val onStopScroll = {
            animation?.cancel()
            animation = ObjectAnimator.ofFloat(
                binding.happyBubbleSource,
                View.TRANSLATION_Y,
                binding.happyBubbleSource.translationY,
                0f,
            ).apply {
                duration = 450

                start()
            }
        }
        binding.rvUsers.setContent {
            val scope = rememberCoroutineScope()
            val gridState = rememberLazyGridState()
            val uiState by viewModel.uiStateFlow.collectAsState()
            // Null until the LiveData has a value, and in that case the grid shows only the
            // footer.
            val users by viewModel.usersLiveData.observeAsState()
            // Same guard as loadMore, but launched in the composition's coroutine scope, so the
            // error view's retry shares loadJob with scroll-triggered loading.
            val retry: () -> Unit = {
                if (loadJob?.isActive != true) {
                    loadJob = scope.launch { viewModel.observeUsers(source, sourceId).collect() }
                }
            }
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .nestedScroll(rememberNestedScrollInteropConnection()),
                state = gridState,
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // 列表数据
                users?.let { list ->
                    items(count = list.size, contentType = { null }) { index ->
                        val item = list[index]
                        // An item shows LOADING while a chat start for its id is in
                        // startingChatIds, and NONE otherwise.
                        userInterestDetailItem(
                            item,
                            uiState.likedUserIds.contains(item.id),
                            if (uiState.startingChatIds.contains(
                                    item.id,
                                )
                            ) {
                                LoadState.LOADING
                            } else {
                                LoadState.NONE
                            },
                            onAvatarClick = {
                                item.id?.let(viewModel::startChat)
                            },
                            onLikeClick = {
                                Analytics2.logEvent("friendsLikeClick")
                                if (!Prefs.hasShown(UserContext.userScopedKey("irlLikeReactionGuide"))) {
                                    showLikeGuide(it)
                                } else {
                                    viewModel.likeUser(it)
                                }
                            },
                            onUserClick = {
                                Analytics2.logEvent("friendsUserVisit")
                                item.id?.let { Router.toUser(it) }
                            },
                        )
                    }
                }
                // The footer spans all 3 columns with a minimum height of 200 adaptive dp, and
                // loadState picks its content; any other state leaves the box empty.
                item(span = { GridItemSpan(3) }) {
                    Box(modifier = Modifier.requiredSizeIn(minHeight = adaptiveDp(200))) {
                        when (uiState.loadState) {
                            LoadState.LOADING -> {
                                CpLoadingView(
                                    modifier = Modifier.align(Alignment.TopCenter),
                                    color = colorResource(id = R.color.gray_02),
                                )
                            }

                            LoadState.EMPTY -> {
                                CpEmptyView(
                                    modifier = Modifier.align(Alignment.Center),
                                    desc = stringResource(id = WordingR.string.online_interest_empty_hint),
                                )
                            }

                            LoadState.ERROR -> {
                                CpErrorView(
                                    modifier = Modifier.align(Alignment.Center),
                                    onErrorClick = retry,
                                )
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
            // Holds 0 before any scroll, 1 while a scroll runs and -1 after it stops, so onScroll
            // fires once per gesture rather than on every recomposition.
            val scrollFlag = remember { mutableIntStateOf(0) }
            // Reading layoutInfo through this derived state makes the block below recompose as the
            // visible items change during a scroll.
            val layoutInfo by remember { derivedStateOf { gridState.layoutInfo } }
            // This branch enters composition when scrolling starts and leaves it when scrolling
            // ends. Its DisposableEffect's onDispose therefore acts as the scroll-end callback: it
            // marks the stop, slides the bubble back, and checks for more pages using the final
            // layout.
            if (gridState.isScrollInProgress) {
                // Disposed once scrolling stops
                DisposableEffect(Unit) {
                    onDispose {
                        scrollFlag.intValue = -1
                        onStopScroll.invoke()
                        maybeLoadMore(gridState.layoutInfo, loadMore)
                    }
                }
                // Only the first recomposition of a scroll (flag 0 or -1) starts the hide
                // animation.
                if (scrollFlag.intValue != 1) {
                    onScroll.invoke()
                }
                scrollFlag.intValue = 1
                // Runs on every layout change while scrolling; loadMore's own guard drops calls
                // made while a page is still loading.
                maybeLoadMore(layoutInfo, loadMore)
            }
        }

        binding.appTopBar.attachBelowBar(
            binding.ivCover,
            53,
        )
        binding.ivCover.setOnClickListener(this)
        binding.tvListTitle.setOnClickListener(this)
        val listView = binding.rvUsers

        // Runs once just before the first draw, when measured sizes are known. It sizes the list
        // to fill the space below the top bar: a 2000px root with a 160px bar gives 1840px.
        OneShotPreDrawListener.add(listView) {
            // 改变列表滚动的高度
            listView.layoutParams.apply {
                height = binding.root.measuredHeight - binding.appTopBar.measuredHeight
                binding.rvUsers.layoutParams = this
            }
        }
        binding.happyBubbleSource.bind(source, sourceId, viewLifecycleOwner.lifecycle)

        // A repeat count of -1 loops the animation forever, restarting from the first frame each
        // time.
        binding.lottieMembers.repeatCount = -1
        binding.lottieMembers.repeatMode = LottieDrawable.RESTART
        binding.lottieMembers.setAnimation("online_members.json")
        binding.lottieMembers.playAnimation()
        // Created once here and restyled by bindHobby on every header update, so fill, stroke and
        // alpha must be set for each case.
        val hobbyBg = MaterialShapeDrawable()
        hobbyBg.setCornerSize(DensityUtils.dpToPx(14, context).toFloat())
        binding.hobbyLayout.background = hobbyBg
        binding.hobbyLayout.setOnClickListener(this)
        // 处理hobby的逻辑
        launchInScope {
            // collectLatest drops an unfinished handler when a newer state arrives. The header is
            // then passed through consumeIfChangedOrReady, and only non-null values reach
            // bindHobby.
            viewModel.uiStateFlow.collectLatest { uiState ->
                uiState.headerInfo.consumeIfChangedOrReady { headerInfo ->
                    if (headerInfo != null) {
                        bindHobby(headerInfo, hobbyBg)
                    }
                }
            }
        }
        // 引导哈皮气泡
        binding.happyBubbleSource.setOnClickListener {
            onSourceBubbleClick(it)
        }
    }

    /**
     * Loads the cover and title, then picks one of three button layouts. With a collected status,
     * the button is outlined when unsaved or filled when saved. Without one, showCaption decides
     * between a transparent tip mentioning the title and hiding the button.
     */
    private fun bindHobby(
        headerInfo: OnlineUserInterestViewModel.HeaderInfo,
        hobbyBg: MaterialShapeDrawable,
    ) {
        placeholderRequest.load(headerInfo.coverUrl).into(binding.ivCover)
        binding.tvTitle.text = headerInfo.title
        binding.barContent.enableBarBehavior(lifecycle)
        val hobbyStatus = headerInfo.hobbyStatus ?: return
        val collectedStatus = hobbyStatus.collectedStatus
        if (collectedStatus != null) {
            binding.hobbyLayout.visibility = View.VISIBLE
            val alreadyInList = collectedStatus.collectedByCreated || collectedStatus.collectedByDefault
            // Restores full opacity, because the caption branch sets the same drawable's alpha to
            // 0 and the drawable is shared across updates.
            hobbyBg.alpha = 0xFF
            hobbyBg.setStroke(DensityUtils.dpToPx(1, context).toFloat(), getColorCompat(R.color.orange_04))
            // Unsaved items get an outlined, transparent button inviting the save, and saved items
            // get a filled orange button with content-coloured icon and text.
            if (!alreadyInList) {
                binding.ivHobby.setImageResource(R.drawable.ic_saved)
                binding.ivHobby.imageTintList = getColorCompat(R.color.orange_04).toColorStateList()
                hobbyBg.setStroke(DensityUtils.dpToPx(1, context).toFloat(), getColorCompat(R.color.orange_04))
                hobbyBg.fillColor = ColorStateList.valueOf(android.graphics.Color.TRANSPARENT)
                binding.tvHobby.text = getString(WordingR.string.online_interest_add_to_save)
                binding.tvHobby.setTextColor(getColorCompat(R.color.orange_04))
            } else {
                hobbyBg.fillColor = ColorStateList.valueOf(getColorCompat(R.color.orange_04))
                binding.ivHobby.setImageResource(R.drawable.ic_save)
                binding.ivHobby.imageTintList = getColorCompat(R.color.content_bg).toColorStateList()
                binding.tvHobby.text = getString(WordingR.string.online_interest_aleady_save)
                binding.tvHobby.setTextColor(getColorCompat(R.color.content_bg))
            }
        } else {
            // A null showCaption is treated as false, which hides the button.
            val showCaption = hobbyStatus.showCaption ?: false
            if (showCaption) {
                // Only the background is made invisible here; the icon and tip text stay visible.
                hobbyBg.alpha = 0x0
                binding.hobbyLayout.visibility = View.VISIBLE
                binding.ivHobby.setImageResource(R.drawable.ic_save)
                binding.ivHobby.imageTintList = getColorCompat(R.color.orange_04).toColorStateList()
                binding.tvHobby.text = getString(
                    WordingR.string.online_interest_can_not_save_tips,
                    headerInfo.title,
                )
            } else {
                binding.hobbyLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Counts the items after the visible window as total minus first visible index minus visible
     * count. With 30 items, first visible index 24 and 6 visible, the count is 0 and loading
     * starts; with first index 15 and 9 visible, it is 6 and nothing happens. The footer item is
     * part of the total, and an empty visible list skips the check.
     */
    private fun maybeLoadMore(
        layoutInfo: LazyGridLayoutInfo,
        loadMore: () -> Unit,
    ) {
        layoutInfo.visibleItemsInfo.let { visibleItems ->
            if (visibleItems.isNotEmpty()) {
                val remaining = layoutInfo.totalItemsCount - visibleItems.first().index - visibleItems.size
                if (remaining < 4) {
                    loadMore.invoke()
                }
            }
        }
    }

}
