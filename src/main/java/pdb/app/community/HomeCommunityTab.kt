/*
 * Runs the community home screen: a top bar, a horizontal row of boards, a tab strip and a
 * ViewPager2 of four feed pagers, all stacked in one RelativeLayout container in onViewCreated.
 * The tab strip and the pager drive each other: a page swipe selects the matching tab, and a tab
 * tap sets the pager's current item. Refresh requests, pull-to-refresh and tab reselection go
 * through getCurrentPager, which finds the live child fragment for the current page. A floating
 * new-post button pulses a few times, slides aside while a child list scrolls, and may show a
 * one-off guide bubble; banner and default-tab updates are collected from shared flows by helper
 * objects that reach private state through the companion.
 */
package pdb.app.community

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import unnamed.BoardItem
import unnamed.FeedEvent
import unnamed.TrendingBoardItem
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.PDBFragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import coil.load
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import pdb.app.base.R as BaseR
import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.base.router.Router
import pdb.app.base.wigets.DividerTabLayout
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.banner.GlobalBanner
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.UserContext
import pdb.app.common.track.Track
import pdb.app.community.databinding.FragmentHomeCommunityTabBinding
import pdb.app.compose.LoadMoreEffect
import pdb.app.wording.R.string
import unnamed.AppTopBarUserHelper
import unnamed.CmsManager
import unnamed.CommunityBannerManager
import unnamed.RefreshableTab
import unnamed.RoundShadowDrawable
import unnamed.SystemBars
import unnamed.ViewBindingProperty
import unnamed.defaultBoardInfo
import unnamed.doOnDestroy
import unnamed.dpPx
import unnamed.dpToPx
import unnamed.dpToPxInt
import unnamed.fadeIn
import unnamed.getColorCompat
import unnamed.hide
import unnamed.isEqual
import unnamed.selectTabAt
import unnamed.show
import unnamed.withAlpha

/**
 * Serves as the click listener for the top bar and the new-post button, and as a RefreshableTab so
 * its host can ask the visible feed to refresh.
 */
class HomeCommunityTab : BaseUserNoStateFragment<HomeCommunityViewModel>(
    R.layout.fragment_home_community_tab, HomeCommunityViewModel::class.java,
    nameInTrack = true,
), RefreshableTab, View.OnClickListener {

    /**
     * The factory calls requireView(), so the binding can only be produced while the fragment has
     * a view.
     */
    val binding by ViewBindingProperty { fragment: HomeCommunityTab ->
        FragmentHomeCommunityTabBinding.bind(fragment.requireView())
    }

    /**
     * Written and read only through the companion's setBannerOf and bannerOf.
     */
    private var banner: GlobalBanner? = null
    /**
     * Set once the guide bubble is built; it is never cleared here, so later guide callbacks on
     * this instance add no second bubble.
     */
    private var guideTip: View? = null

    /**
     * Null until onViewCreated assigns it; selectTab returns early while it is null.
     */
    private var tabLayout: TabLayout? = null
    /**
     * The pulse animation on the new-post button; it is nulled when cancelled so later visibility
     * changes leave it alone.
     */
    private var animator: Animator? = null

    /**
     * Updated to the pager fragment found on each newly selected page.
     */
    private var activePager: AbsFeedPager? = null

    /**
     * Pauses the pulse while the tab is hidden and resumes it only if it was paused; once the
     * animator is null this does nothing.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        animator?.apply {
            if (visible) {
                if (isPaused) {
                    resume()
                }
            } else {
                pause()
            }
        }
    }

    /**
     * Forwards a refresh tap to the visible pager, or does nothing when no pager fragment is
     * found.
     */
    override fun refreshCurrentPager() {
        val currentTab = getCurrentPager()
        currentTab?.handleRefreshTap()
    }

    /**
     * Maps the page index to a pager class, then returns the first child fragment whose class is
     * exactly that one. For example currentItem 2 gives HomeCommunityFollowingPager. Returns null
     * for an index above 3 or when that page's fragment has not been created yet. The index order
     * must match the order of dataSet in onViewCreated.
     */
    fun getCurrentPager() : AbsFeedPager? {
        val targetType = when (binding.tabPager.currentItem) {
            0 -> HomeCommunityBoardFeedPager::class.java
            1 -> HomeCommunityTrendingPager::class.java
            2 -> HomeCommunityFollowingPager::class.java
            3 -> HomeCommunityLocalPager::class.java
            else -> return null
        }

        // The return inside forEach leaves getCurrentPager itself, so the first match wins.
        childFragmentManager.fragments.forEach {
            if (it.javaClass == targetType) {
                return it as? AbsFeedPager
            }
        }

        return null
    }

    /**
     * Top bar actions arrive here through setClickListener, and the new-post button through
     * setOnClickListener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            BaseR.id.appTopBaInboxAction -> {
                Router.toInbox()
            }

            BaseR.id.nav_back -> {
                activity?.finish()
			}

			R.id.ivNewPost -> {
                // Tapping the button stops the pulse for good: the animator is cancelled and
                // dropped, and alpha 0 keeps the pulse view from staying visible mid-frame.
                animator?.cancel()
                animator = null
				binding.ivNewPostPulse.alpha = 0f

                Router.toCreatePost(defaultBoardInfo(), null, null, null)
			}
        }
    }


    /**
     * Cancelling and nulling the pulse here keeps it from running or being resumed after the view
     * is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
		animator?.cancel()
        animator = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.appTopBar.setClickListener(this)

		AppTopBarUserHelper.bind(binding.appTopBar, this, getUserViewModel(), BaseR.color.gray_01) { }
		binding.appTopBar.setRightEndSpace(6.dpPx)

        // The boards row is a ComposeView built at runtime; it needs a generated id so the tab
        // strip can be laid out BELOW it. The stacking order is top bar, boards row, tab strip,
        // then pager.
        val boardsView = ComposeView(requireContext())
        boardsView.id = View.generateViewId()
        binding.container.addView(
			boardsView,
            RelativeLayout
				.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
				)
				.apply {
                    addRule(RelativeLayout.BELOW, binding.appTopBar.id)
                }
		)

		// the refresh started last, cancelled when a new refresh begins
		var refreshJob: Job? = null

		// The spinner uses the brand green and appears between 50dp and 150dp from the top.
		binding.refreshLayout.apply {
			setColorSchemeColors(getColorCompat(BaseR.color.pbdgreen_04))
			setProgressViewOffset(false, 50.dpPx, 150.dpPx)
			// Tells the current pager to refresh, cancels any earlier clearing job, and launches a
			// new one that hides the spinner; it does not wait for the pager's data. With no
			// current pager the listener returns before anything else runs.
			setOnRefreshListener {
				val pager = getCurrentPager() ?: return@setOnRefreshListener
				pager.onRefresh()
				refreshJob?.cancel()
				refreshJob = launchWhenStarted {
					binding.refreshLayout.isRefreshing = false
				}
			}
			// The swipe gesture only starts when the current pager reports its child cannot scroll
			// up; with no pager it reports false.
			setOnChildScrollUpCallback { parent, child ->
				getCurrentPager()?.canChildScrollUp(parent, child) ?: false
			}
		}

		// Inflated without attaching so it can be added below with explicit RelativeLayout params.
		val tabView = layoutInflater.inflate(
			R.layout.view_tab,
			binding.container,
			false
		)
		tabView.setBackgroundResource(BaseR.color.bg_02)
		// Keeps the inflated horizontal padding and sets 4dp above and below.
		tabView.setPadding(
			tabView.paddingLeft,
			4.dpPx,
			tabView.paddingRight,
			4.dpPx,
		)
		binding.container.addView(
			tabView,
			RelativeLayout
				.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
				)
				.apply {
					addRule(RelativeLayout.BELOW, boardsView.id)
				}
		)
		// The cast requires the pager's layout params to be RelativeLayout params, which holds
		// because it sits in the same container.
		binding.tabPager.layoutParams =
			(binding.tabPager.layoutParams as RelativeLayout.LayoutParams).apply {
				addRule(RelativeLayout.BELOW, tabView.id)
			}

		// The root of view_tab must be a DividerTabLayout, otherwise this cast throws
		// ClassCastException.
		val tabLayout = tabView as DividerTabLayout
		setupBoards(boardsView)
		this.tabLayout = tabLayout
		tabLayout.showDivider = false

		binding.ivNewPost.setOnClickListener(this)

		// Inside CommunityExploreActivity the bar shows a back arrow and a title; elsewhere it
		// shows the user's cover with a badge.
		if (activity is CommunityExploreActivity) {
			binding.appTopBar.apply {
				addIconButton(
					BaseR.id.nav_back,
					BaseR.drawable.ic_back_arrow,
					getColorCompat(BaseR.color.gray_02)
				)
				setTitle(getString(string.community))
			}
		} else {
			binding.ivUserCover.show()
			binding.ivUserCover.isVisible = true
			binding.ivUserCover.updateLayoutParams<ViewGroup.MarginLayoutParams> {
				// The cover sits 12dp below the status bar, and the badge at 8dp so it overlaps
				// the cover's top edge.
				topMargin = SystemBars.statusBarHeight() + 6.dpPx + 6.dpPx
			}

			binding.coverBadge.updateLayoutParams<ViewGroup.MarginLayoutParams> {
				topMargin = SystemBars.statusBarHeight() + 2.dpPx + 6.dpPx
			}

			binding.ivUserCover.setOnClickListener {
				Router.toUserCenter()
			}
			launchWhenStarted {
				// Null user info is dropped and the cover is reloaded only when its URL changes;
				// collectLatest drops an older value still being handled.
				UserContext.current().ensureUserInfo()
					.filterNotNull()
					.map { it.coverUrl() }
					.distinctUntilChanged()
					.collectLatest { avatar ->
						binding.ivUserCover.load(avatar)
					}
			}
			launchWhenStarted {
				UserContext.current().badgeStore().observe(
					{ it.hasNewBadge }
				) { hasNewBadge ->
					binding.coverBadge.isVisible = hasNewBadge
				}
			}
		}

		// This order defines both the tab order and the page order, and getCurrentPager assumes
		// it.
		val dataSet = listOf(
			R.id.homeCommBoardsTab to string.community_boards_tabs,
			R.id.homeCommExploreTab to string.community_tab_gallery,
			R.id.homeCommFollowingTab to string.community_tab_following,
			R.id.homeCommRegionTab to string.community_tab_local,
		).map {
			TabItem(
				id = it.first,
				name = getString(it.second)
			)
		}

		// Keeps the page list and the tab strip rebuilt together, so tab positions and page
		// positions stay aligned.
		val tabPagerAdapter = object : PDBFragmentStateAdapter(this) {

            private var items: List<TabItem> = emptyList()

            /**
             * @param tabs new tabs to display
             * @return true if the tabs is changed
             */
            fun setTabs(tabs: List<TabItem>) : Boolean {
                // Compares by name only, so a list with the same names but different ids counts as
                // unchanged.
                if (items.isEqual(tabs) { it.name }) {
                    return false
                }

                items = tabs
                // Rebuilds every tab at its index before the pages change.
                tabLayout.removeAllTabs()
                tabs.forEachIndexed { i, item ->
                    tabLayout.newTab().apply {
                        id = item.id
                        text = item.name
                        tabLayout.addTab(this, i)
                    }
                }

                notifyDataSetChanged()
                return true
            }

            // The tab id is the stable item id, so fragments are kept by tab id rather than by
            // position; containsItem must use the same rule as getItemId.
            override fun containsItem(itemId: Long): Boolean {
                return items.any { it.id.toLong() == itemId }
            }

            // An id outside the four known tabs throws, naming the position.
            override fun createFragment(position: Int) : Fragment {
                return when(items[position].id) {
                    R.id.homeCommBoardsTab -> HomeCommunityBoardFeedPager()
                    R.id.homeCommFollowingTab -> HomeCommunityFollowingPager()
                    R.id.homeCommExploreTab -> HomeCommunityTrendingPager()
                    R.id.homeCommRegionTab -> HomeCommunityLocalPager()
                    else -> throw RuntimeException(
                        "unsupported tab index of $position"
                    )
                }
            }

            override fun getItemCount(): Int {
                return items.size
            }

            override fun getItemId(position: Int): Long {
                return items[position].id.toLong()
            }

        }

		// Locals captured by the listener below; they live as long as the view's lifecycle
		// registrations do.
		var isScrolling = false
		var animation: Animator? = null
		// Stops any slide still running when the view is destroyed.
		viewLifecycleOwner.lifecycle.doOnDestroy {
			animation?.cancel()
		}

		// slide the new-post button out while a list is scrolling, back in when it stops
		childFragmentManager.setFragmentResultListener("ListScrolling", viewLifecycleOwner) { _, result ->
			val scrolling = result.getBoolean("isScrolling", false)
			// Only a change of state animates, so repeated reports of the same state are ignored.
			// Each animator starts from the current translationX, so reversing mid-slide continues
			// from where the view is; scrolling moves both views 150dp to the right, stopping
			// returns them to 0.
			if (scrolling != isScrolling) {
				val newPost: View = binding.ivNewPost
				val set = AnimatorSet()
				if (scrolling) {
					set.playTogether(
						ObjectAnimator.ofFloat(
							newPost,
							View.TRANSLATION_X,
							newPost.translationX,
							150.dpToPx(newPost.context).toFloat()
						),
						ObjectAnimator.ofFloat(
							binding.ivNewPostPulse,
							View.TRANSLATION_X,
							binding.ivNewPostPulse.translationX,
							150.dpToPx(newPost.context).toFloat()
						)
					)
				} else {
					set.playTogether(
						ObjectAnimator.ofFloat(newPost, View.TRANSLATION_X, newPost.translationX, 0f),
						ObjectAnimator.ofFloat(
							binding.ivNewPostPulse,
							View.TRANSLATION_X,
							binding.ivNewPostPulse.translationX,
							0f
						)
					)
				}
				// The previous set is cancelled before the new one starts; the latest is cancelled
				// when the view is destroyed.
				animation?.cancel()
				animation = set
				set.start()
			}
			// Stored even when unchanged, which is the value the next result is compared with.
			isScrolling = scrolling
		}

		// Starts at -1 so the first selection, page 0, is not skipped.
		var lastPosition = -1
        binding.tabPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Repeat callbacks for the same page are ignored.
                if (lastPosition == position) {
                    return
                }
                lastPosition = position
                // Keeps the strip in step with swipes; the resulting tab selection sets the same
                // item and the position guard stops any repeat.
                tabLayout.getTabAt(position)?.select()
                activePager = getCurrentPager()
            }
        })

        // Switches pages without a smooth scroll and reports a tracking event for the following
        // tab.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.id == R.id.homeCommFollowingTab) {
                    Track.followingTabSelected()
                }

                tab?.position?.let { to ->
                    binding.tabPager.setCurrentItem(to, false)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                return
            }

            // Tapping the already selected tab asks the visible pager to refresh.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                getCurrentPager()?.beginRefresh()
            }
        })

		// The adapter is attached before setTabs so its notifyDataSetChanged reaches the pager.
		binding.tabPager.adapter = tabPagerAdapter
		tabPagerAdapter.setTabs(dataSet)

		launchWhenStarted {
			// The configured default tab, which may be null, is passed to a handler that selects
			// tabs through the companion.
			UserContext.current().userConfigState.map { it.communityConfig?.defaultTab }
				.collectLatest(TabSelectionHandler(this@HomeCommunityTab))
		}

        binding.tabPager.isUserInputEnabled = true

        // Scales the pulse from 1 to 1.35 while fading it out; the start delay applies once, then
        // the 1600ms cycle plays 4 times (repeatCount 3), about 400 + 4 × 1600 = 6800ms in all.
        animator = ObjectAnimator.ofPropertyValuesHolder(
            binding.ivNewPostPulse,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.35f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.35f),
            PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)
        ).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 1600
            startDelay = 400
            repeatCount = 3
            repeatMode = ValueAnimator.RESTART
        }.also {
            it.start()
        }

        // The callback builds a text bubble with a shadowed rounded background and places it above
        // the new-post button.
        viewModel.showGuideIfNeeded(
            viewLifecycleOwner,
        ) {
            if (guideTip == null) {
                val tipView = PBDTextView(requireContext())
                tipView.textSize = 14f
                tipView.setFontWeight(700)
                // Caps the tip at 144dp so long text wraps.
                tipView.maxWidth = 144.dpToPxInt(tipView.context)
                tipView.setTextColor(getColorCompat(BaseR.color.gray_02))
                tipView.setText(string.onboarding_create_new_post_guide_tips)

                val bubble = FrameLayout(requireContext())
                bubble.addView(tipView)

                val background = RoundShadowDrawable(
                    getColorCompat(BaseR.color.bg_03),
                    8.dpToPx(tipView.context).toFloat(),
                )
                // The shadow uses an 8dp radius, no horizontal offset, a 4dp vertical offset and
                // the green at 8% opacity.
                background.setShadow(
                    8.dpToPx(tipView.context).toFloat(),
                    0f,
                    4.dpToPx(tipView.context).toFloat(),
                    getColorCompat(BaseR.color.pbdgreen_03).withAlpha(0.08f),
                    bubble,
                )
                bubble.background = background

                val horizontalPadding = 12.dpToPxInt(tipView.context)
                tipView.setPadding(
                    horizontalPadding,
                    8.dpToPxInt(tipView.context),
                    horizontalPadding,
                    8.dpToPxInt(tipView.context)
                )

                // the bubble sits above the new-post button, aligned to the end
                binding.container.addView(
                    bubble,
                    RelativeLayout
                        .LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            addRule(RelativeLayout.ABOVE, R.id.ivNewPost)
                            addRule(RelativeLayout.ALIGN_PARENT_END)
                            marginEnd = 16.dpToPxInt(tipView.context)
                        }
                )
                bubble.fadeIn()

                // A tap hides the bubble and takes the same path as tapping the button, which
                // stops the pulse and opens post creation.
                tipView.setOnClickListener {
                    bubble.hide()
                    binding.ivNewPost.performClick()
                }

                // Hides the bubble after 3 seconds; the job belongs to the view's lifecycle, so it
                // is cancelled if the view goes first.
                viewLifecycleOwner.lifecycleScope.launch {
                    delay(3000)
                    bubble.hide()
                }

                guideTip = tipView
            }
        }

        // Listens on the parent's fragment manager for a picked board; with no BoardInfo nothing
        // happens, and a missing flag reads as false.
        parentFragmentManager.setFragmentResultListener("pickedBoard", viewLifecycleOwner) { requestKey, result ->
            when (requestKey) {
                "pickedBoard" -> {
                    val pickedBoard = result.getParcelable<BasicCoverNameInfo>("BoardInfo")
                    if (pickedBoard != null) {
                        Router.toCreatePost(
                            pickedBoard,
                            result.getBoolean("canPostImages"),
                            null,
                            result.getBoolean("canPostAudio"),
                        )
                    }
                }
            }
        }

        observeCommunityState()
    }

    /**
     * Sets up the shared banner manager with the user view model, then hands every banner state to
     * a collector that reads and writes this tab through the companion.
     */
    private fun observeCommunityState() {
        with(CommunityBannerManager) {
            setup(getUserViewModel())
        }
        launchWhenStarted {
            CmsManager.bannerStateFlow.collect(BannerStateCollector(this@HomeCommunityTab))
        }
    }

    /**
     * Gives code outside this class access to the private banner, binding, tab layout and
     * selectTab.
     */
    companion object {
        fun bannerOf(tab: HomeCommunityTab) = tab.banner
        fun setBannerOf(tab: HomeCommunityTab, banner: GlobalBanner) { tab.banner = banner }
        fun bindingOfMy(tab: HomeCommunityTab) = tab.binding
        fun tabLayoutOf(tab: HomeCommunityTab) = tab.tabLayout
        fun selectTabOf(tab: HomeCommunityTab, tabId: Int) = tab.selectTab(tabId)
    }

    /**
     * Equality covers both id and name, though setTabs compares names only.
     */
    data class TabItem(
        val id: Int,
        val name: CharSequence,
    ) {

        override fun toString(): String = "Tab(id=$id, name=$name)"

    }

    /**
     * Finds the first tab with the given id and selects it; with no match or no tab layout nothing
     * changes.
     */
    private fun selectTab(tabId: Int) {
        val tabLayout = this.tabLayout ?: return
        for (index in 0 until tabLayout.tabCount) {
            if (tabLayout.getTabAt(index)?.id == tabId) {
                tabLayout.selectTabAt(index)
                return
            }
        }
    }

    /**
     * Shows the boards from the view model's flow in a horizontal row and asks the view model for
     * more boards when LoadMoreEffect reports the end is near.
     */
    private fun setupBoards(composeView: ComposeView) {
        composeView.setContent {
			val dataFlow = viewModel.boardsFlow().collectAsState()
			val listState = rememberLazyListState()
			LazyRow(
				modifier = Modifier
					.fillMaxWidth()
					.background(colorResource(BaseR.color.content_bg))
					.padding(vertical = 16.dp),
				state = listState,
				horizontalArrangement = Arrangement.spacedBy(16.dp),
			) {
				// Items have no keys, so they are matched by position when the list changes.
				items(dataFlow.value) { board ->
					BoardItem(board)
				}
			}
			LoadMoreEffect(
				listState,
				onLoadMore = { viewModel.loadMoreBoards() },
			)
        }
    }


    /**
     * One cell of the boards row: the explore cell (trending picture) or a followed board, with
     * its unread badge. A tap opens explore, or the board (clearing its unread count).
     */
    @Composable
    private fun BoardItem(board: FeedEvent) {
        // An item that is not a board is drawn as the explore cell, with the gallery name and the
        // trending picture; if neither gives an image, only the placeholder background shows.
        val boardItem = board as? BoardItem
        val name = boardItem?.name() ?: stringResource(string.community_tab_gallery)
        val image = boardItem?.coverUrl() ?: (board as? TrendingBoardItem)?.imageUrl
        Column(
            modifier = Modifier
                .width(64.dp)
                .clickable { if (boardItem != null) OpenBoardAction(this, board).invoke() else OpenExploreBoardAction() },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box {
                AsyncImage(
                    model = image,
                    contentDescription = name,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(56.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(colorResource(BaseR.color.common_placeholder_color)),
                )
                // The green dot appears only for a board that reports an unread count to show.
                if (boardItem?.showUnreadCount() == true) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .size(10.dp)
                            .clip(CircleShape)
                            .background(colorResource(BaseR.color.pbdgreen_04)),
                    )
                }
            }
            // One line of 12sp text, ellipsized to fit the 64dp cell.
            Text(
                text = name,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontSize = 12.sp,
                color = colorResource(BaseR.color.gray_02),
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }

}
