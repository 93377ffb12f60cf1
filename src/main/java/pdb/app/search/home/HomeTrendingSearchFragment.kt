/*
 * Drives the home search tab: onViewCreated sets up the top bar, search bar, flash-sale gift,
 * inbox badge, avatar and each section view, then subscribes to view-model flows and LiveData so
 * each part redraws when new data arrives. showPersonalityTabs orders and hides the sections
 * inside a RelativeLayout following the tab list in PersonalityTabData, and bindTrendingProfiles
 * grows or shrinks a row of pager views, keeping spares in a small pool. The needRefresh flag
 * links the make-friends sync callback to the next time the tab becomes visible, which is when the
 * reload happens.
 */
package pdb.app.search.home

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.collection.arrayMapOf
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pools
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.billing.FlashSaleManager
import pdb.app.billing.PurchaseManager
import pdb.app.common.BaseUserFragment
import pdb.app.common.UserContext
import pdb.app.common.rate.InAppRateSheet
import pdb.app.profilebase.category.CategoryGridAdapter
import pdb.app.repo.typology.PersonalityTabData
import pdb.app.repo.typology.ProfileGroup
import pdb.app.repo.user.UserItem
import pdb.app.search.R as SearchR
import pdb.app.search.databinding.FragmentHomeTrendingSearchBinding
import pdb.app.wording.R as WordingR
import unnamed.TranslationStyle
import unnamed.Analytics
import unnamed.HomeTabChild
import unnamed.OnItemClickListener
import unnamed.PullDimens
import unnamed.RatePrompt
import unnamed.ViewBindingProperty
import unnamed.catchErrors
import unnamed.onTap
import unnamed.clipToCircle
import unnamed.colorOf
import unnamed.dpToPx
import unnamed.getChildAtOrNull
import unnamed.isDarkMode
import unnamed.loadSwitchState
import unnamed.saveSwitchState
import unnamed.withAlpha

class HomeTrendingSearchFragment :
    BaseUserFragment<HomeTrendingSearchViewModel>(
        SearchR.layout.fragment_home_trending_search,
        HomeTrendingSearchViewModel::class.java,
        true
    ),
    View.OnClickListener,
    OnItemClickListener,
    HomeTabChild {

    /**
     * Binds through requireView(), so reading binding while the fragment has no view throws;
     * callers that can run without a view must check first.
     */
    val binding: FragmentHomeTrendingSearchBinding by ViewBindingProperty {
        FragmentHomeTrendingSearchBinding.bind(it.requireView())
    }
    /**
     * Three states: null means nothing is pending, true is set by the make-friends sync callback,
     * and onVisibilityChanged consumes it and resets it to null.
     */
    var needRefresh: Boolean? = null
    /**
     * Holds up to three pager views detached by bindTrendingProfiles; acquire reuses them before
     * new ones are built, and releases past three are not kept.
     */
    val pagerViewPool = Pools.SimplePool<TrendingProfilePagerView>(3)
    /**
     * Built on first use and shared by the offer fetch and the gift click.
     */
    val flashSaleManager by lazy { FlashSaleManager(userContext, PurchaseManager.get()) }

    /**
     * Runs on each visibility change but acts only when becoming visible: it recolours the system
     * bars for the current theme, reloads only if a sync asked for it, and clears the flag in
     * every case, so a pending false is dropped too.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            activity?.apply {
                PullDimens.setSystemBarColor(this, isDarkMode())
            }
            if (needRefresh == true) {
                viewModel.reload()
            }
            needRefresh = null
        }
    }

    override fun onTabSelected() {
        // Tab selection can arrive when no view exists, and binding would throw then; the gift
        // animation is rewound to 0 so it replays from the start.
        if (view != null) {
            binding.lavOfferGift.progress = 0f
            binding.lavOfferGift.playAnimation()
        }
    }

    override fun onTabUnselected() {
    }

    /**
     * thumbnail(0.3f) first shows a copy at 30% of the full size while the full image loads into
     * the cover view.
     */
    fun loadCover(url: Any?) {
        Glide.with(this)
            .asDrawable()
            .load(url)
            .thumbnail(0.3f)
            .into(binding.ivCover)
    }

    fun openSearch(keyword: String? = null) {
        Analytics.logEvent("globalSearchBarClick")
        Router.toSearch(
            requireContext(),
            keyword,
            activity?.let {
                // Options are built only while an activity is attached; otherwise null is passed
                // and the search screen opens without the shared-element transition.
                ActivityOptionsCompat.makeSceneTransitionAnimation(it, binding.searchInput, "searchInput")
            }
        )
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        view.id
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            SearchR.id.searchInput -> {
                openSearch()
            }
            // The top bar inbox action and the inbox icon lead to the same screen.
            R.id.appTopBaInboxAction, SearchR.id.ivInbox -> {
                Router.toInbox()
            }
            SearchR.id.lavOfferGift -> {
                // Acts only when a sale is currently shared; its value is split into the state and
                // offers passed to the alert.
                FlashSaleManager.sharedSale.value?.also {
                    val (state, offers) = it
                    Analytics.logEvent("personalityOfferClick")
                    flashSaleManager.showAlert(requireActivity(), state, offers)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pushes the title below the status bar: at density 3 with a 72 px status bar, 6 dp is 18
        // px, giving a 90 px top margin.
        binding.tvTitle.let {
            val lp = it.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = PullDimens.getStatusBarHeight() + dpToPx(6)
            it.layoutParams = lp
        }

        // Shows the gift only while a sale exists, and restarts its animation on every emission.
        FlashSaleManager.sharedSale.observe(viewLifecycleOwner) {
            binding.lavOfferGift.visibility = if (it != null) View.VISIBLE else View.GONE
            binding.lavOfferGift.progress = 0f
            binding.lavOfferGift.playAnimation()
        }
        binding.lavOfferGift.setOnClickListener(this)

        lifecycleScope.launch {
            // fetchOffer runs again each time the view lifecycle reaches RESUMED and is cancelled
            // when it falls below it.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                flashSaleManager.fetchOffer(viewLifecycleOwner)
            }
        }
        binding.ivInbox.setOnClickListener(this)
        binding.switchButton.also {
            it.style.value = TranslationStyle(
                Color(colorOf(R.color.gray_01)),
                Color.Unspecified,
                Color(colorOf(R.color.pbdgreen_04))
            )
            it.setOnClickListener { _ ->
                binding.switchButton.toggleVisible()
                saveSwitchState(binding.switchButton.visible.value)
            }
            it.visible.value = loadSwitchState()
        }

        binding.searchInput.also {
            it.editText.hint = getString(WordingR.string.home_search_hint_v2)
            it.editText.setTextSize(16f)
            it.clipToOutline = false
            // 4 dp padding on every side around the input, over an 80% opaque background, clipped
            // to a circle.
            val p = dpToPx(4)
            it.setPadding(p, p, p, p)
            it.setBackgroundColor(colorOf(R.color.bg_04).withAlpha(0.8f))
            it.clipToCircle()
            it.setOnClickListener(this)
            // Typing is disabled, so a tap reaches onClick and opens the full search screen
            // instead.
            it.disableInput = true
            it.hintColor = colorOf(R.color.gray_01).withAlpha(0.6f)
            it.iconColor = colorOf(R.color.gray_02)
        }

        val adapter = CategoryGridAdapter()
        binding.rvCategories.also {
            it.itemAnimator = null
            // A three-column grid where the adapter decides each item's width: span 3 fills a
            // whole row, span 1 takes a third.
            it.layoutManager = GridLayoutManager(requireContext(), 3).also { lm ->
                lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int = adapter.getSpanSize(position)
                }
            }
        }
        binding.chemistry.onRequestSelectProfile = {
            Analytics.logEvent("selectProfileClick")
            SelectProfileSheet.newInstance("chemistry").show(parentFragmentManager, "ChemistrySelectProfile")
        }
        // Shared by "see more" and by the fallback when a story cannot be sent directly.
        val toNearby: () -> Unit = { Router.toNearbyUsers() }
        binding.nearby.let { nearby ->
            nearby.setOnRequestSeeMore { toNearby() }
            nearby.setOnRequestViewUser { user: UserItem ->
                Analytics.logEvent("searchNearbyUserClick")
                // Logged-in users may send a story straight to the user unless the nearby list is restricted
                if (binding.nearby.state.isRestricted != true && UserContext.isLoggedIn()) {
                    Router.toStoryEditor(
                        uri = null,
                        id = null,
                        uid = user.id,
                        showActions = true
                    )
                } else {
                    toNearby()
                }
            }
        }

        launchOnView {
            // collectLatest drops any unfinished handling of an older list when a new one arrives.
            viewModel.categories().collectLatest { adapter.submitList(it) }
        }

        binding.rvCategories.adapter = adapter

        launchOnView {
            viewModel.recommendCategories().collectLatest { adapter.setRecommendCategories(it) }
        }

        binding.ivUserCover.clipToCircle()
        binding.ivUserCover.setOnClickListener {
            Router.toUserCenter()
        }

        // Null user info is skipped and distinctUntilChanged keeps the avatar from reloading
        // unless the cover URL actually changes.
        launchOnView {
            userContext.ensureUserInfo()
                .filterNotNull()
                .map { it.coverUrl() }
                .distinctUntilChanged()
                .collectLatest { binding.ivUserCover.loadAvatar(it) }
        }

        launchOnView {
            // Shows the inbox badge only while the unread inbox count is above zero.
            UserContext.get().badgeStore().collectSelected({ it.inboxCount }) { count ->
                binding.ivInbox.showBadge(count > 0)
            }
        }

        binding.refreshLayout.setOnRefreshListener {
            viewModel.load(true)
        }

        // The refresh spinner is closed only when refreshing switches to false.
        viewModel.isRefreshing().observe(viewLifecycleOwner) {
            if (!it) {
                binding.refreshLayout.finishRefresh()
            }
        }

        launchOnView {
            viewModel.personalityTabs().collect { showPersonalityTabs(it) }
        }

        launchOnView {
            viewModel.trendingProfiles().collect { bindTrendingProfiles(it) }
        }

        launchOnView {
            // combine emits only after both flows have emitted once; with no user info the URL
            // becomes null, so the cover is loaded with null instead of the server picture.
            combine(
                userContext.ensureUserInfo().map { it != null },
                viewModel.coverImage().map { it?.picURL }
            ) { loggedIn, url -> if (loggedIn) url else null }
                .onEach { loadCover(it) }
                .catchErrors()
                .collect()
        }

        binding.stateView.setOnErrorRetryClick {
            viewModel.load(false)
        }

        // Checked once per view creation; the sheet waits until the view is resumed and RatePrompt
        // reports the user eligible.
        if (InAppRateSheet.shouldShowRateSheet()) {
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                RatePrompt.awaitEligible {
                    InAppRateSheet.newInstance().show(parentFragmentManager, "InAppRateSheet")
                }
            }
        }

        // A sync does not reload at once; the reload is deferred until the tab becomes visible
        // again.
        binding.makeFriends.setSyncCallback {
            needRefresh = true
        }

        binding.composeEntrances.setContent {
            // Nothing is drawn until uiState emits a state with non-null searchEntrances, because
            // the initial value is null.
            val list = viewModel.uiState().collectAsState(initial = null).value?.searchEntrances
            list?.also {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(modifier = Modifier.height(16.dp))
                    // Entrances are laid out two per row: five entrances give rows of 2, 2 and 1,
                    // and weight(1f) makes the lone last item fill the whole row.
                    it.chunked(2).forEach { item ->
                        Row(
                            Modifier,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            item.forEach { entrance ->
                                SearchEntranceItem(
                                    Modifier
                                        .weight(1f)
                                        .defaultMinSize(minHeight = 68.dp)
                                        .background(
                                            colorResource(R.color.bg_04).copy(alpha = 0.8f),
                                            RoundedCornerShape(12.dp)
                                        )
                                        .onTap { entrance.action(requireContext()) }
                                        .padding(12.dp),
                                    entrance
                                )
                            }
                        }
                        // Each row is followed by 8 dp, so after the last row 8 dp plus the
                        // closing 16 dp leave 24 dp.
                        Spacer(modifier = Modifier.height(8.dp))
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }

        }

        // isFirst is true only for the first state, letting the state view treat the initial load
        // apart from later ones; the empty collectLatest only keeps the onEach running.
        viewLifecycleOwner.lifecycleScope.launch {
            var isFirst = true
            viewModel.uiState()
                .onEach { state ->
                    binding.stateView.setState(state.loadState, isFirst)
                    isFirst = false
                }
                .catchErrors()
                .collectLatest { }
        }
    }

    fun showPersonalityTabs(data: PersonalityTabData) {
        // Maps tab type keys to their section views; keys not present in the tabs stay in the map
        // and are hidden at the end.
        val map = arrayMapOf<String, View>(
            "chemistry" to binding.chemistry,
            "planets" to binding.planets,
            "categories" to binding.rvCategories,
            "quizzes" to binding.quizzes,
            "trendingShows" to binding.trendingProfiles,
            "wiki" to binding.wiki,
            "footer" to binding.footer,
            "makeFriends" to binding.makeFriends,
            "personalityArea" to binding.personalityArea,
            "nearby" to binding.nearby
        )
        // Stack the listed sections below each other in the order of the tabs
        var lastChildId = SearchR.id.topAlign
        // Removing each entry as it is placed means a repeated tab type is placed only once and
        // unknown types are ignored. For tabs [nearby, wiki], nearby goes below topAlign, wiki
        // goes below nearby, and every other section is hidden.
        data.tabs.forEach {
            val view = map.remove(it.type)
            view?.also {
                it.visibility = View.VISIBLE
                val lp = it.layoutParams as RelativeLayout.LayoutParams
                // addRule replaces any earlier BELOW rule for this view, so calling this again
                // with a new order restacks the sections correctly.
                lp.addRule(RelativeLayout.BELOW, lastChildId)
                it.layoutParams = lp
                lastChildId = it.id
            }
        }
        map.values.forEach { it.visibility = View.GONE }
    }

    /**
     * Reuses the existing child at each index, otherwise takes one from the pool or builds a new
     * one, added at match-parent width and wrap-content height. Children beyond the group count go
     * back to the pool and are removed: with 5 children and 2 groups, children 2 to 4 are released
     * and removeViews(2, 3) detaches them.
     */
    fun bindTrendingProfiles(groups: List<ProfileGroup>) {
        for (i in groups.indices) {
            var item = binding.trendingProfiles.getChildAtOrNull(i) as? TrendingProfilePagerView
            if (item == null) {
                item = pagerViewPool.acquire() ?: TrendingProfilePagerView(requireContext())
                binding.trendingProfiles.addView(item, LinearLayout.LayoutParams(-1, -2))
            }
            item.getTitleTextView().text = groups[i].title
            val profiles = groups[i].profiles
            val itemCountPerPage = groups[i].itemCountPerPage
            // A group with no page size shows 4 profiles per page.
            item.setProfiles(profiles, itemCountPerPage ?: 4)
        }
        if (binding.trendingProfiles.childCount > groups.size) {
            for (i in groups.size until binding.trendingProfiles.childCount) {
                pagerViewPool.release(binding.trendingProfiles.getChildAt(i) as TrendingProfilePagerView)
            }
            binding.trendingProfiles.removeViews(groups.size, binding.trendingProfiles.childCount - groups.size)
        }
    }
}
