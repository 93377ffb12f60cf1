/*
 * Shows a top tab strip and a ViewPager2 whose pages come from a remote connect config: each
 * config emission rebuilds the tabs, and their ids are handed in the same order to PagerAdapter,
 * which creates one page fragment per id. Tab selection and page selection mirror each other, so a
 * tab position always equals the matching page position. The options and rewind buttons reach into
 * the Meet page by searching childFragmentManager for its class, and child pages report back
 * through fragment results. The fragment also loads the user cover, the coin badge and, for
 * non-premium users, a rate-limited purchase popup.
 */
package pdb.app.user.irl

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.PDBFragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.take
import pdb.app.base.R as BaseR
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseFragment
import pdb.app.base.wigets.StateLayout
import pdb.app.common.UserContext
import pdb.app.user.R
import pdb.app.user.databinding.FragmentHomeConnetctTabBinding
import pdb.app.user.irl.feed.HomeFeedsFragment
import pdb.app.user.irl.feed.FeedsPagerFragmentPerf
import pdb.app.user.irl.nearby.NearbyPagerFragment
import pdb.app.user.irl.preference.IRLPreferenceSheet
import pdb.app.user.irl.preference.IRLPreferenceViewModel
import pdb.app.user.irl.soul.SoulPagerFragment
import pdb.app.wording.R as WordingR
import unnamed.AppSettings
import unnamed.AppPrefs
import unnamed.RemoteConfigManager
import unnamed.IDefaultEvent
import unnamed.ImageLoader
import unnamed.PullDimens
import unnamed.TimeUtils
import unnamed.ViewBindingDelegate
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.trackEvent
import unnamed.doOnResume
import unnamed.selectTabByIndex
import unnamed.selectedTab
import unnamed.visible
import unnamed.launchInLifecycle

class HomeConnectTabFragment :
    BaseFragment<ConnectTabViewModel>(
        R.layout.fragment_home_connetct_tab,
        ConnectTabViewModel::class.java,
        true
    ),
    View.OnClickListener,
    View.OnLongClickListener,
    IDefaultEvent {

    /**
     * When the root is a StateLayout, binds to its content view, falling back to the root if there
     * is none; requireView makes the binding usable only while the view exists.
     */
    internal val binding by ViewBindingDelegate { fragment: Fragment ->
        val view = fragment.requireView()
        val bindingView = if (view is StateLayout) {
            view.findContentView() ?: fragment.requireView()
        } else {
            fragment.requireView()
        }
        FragmentHomeConnetctTabBinding.bind(bindingView)
    }
    /**
     * Read once per instance on first access, so the page class the adapter creates and the class
     * onClick searches for always agree.
     */
    val oldFeedPagerEnabled: Boolean by lazy { RemoteConfigManager.getBoolean("oldFeedPager") }

    /**
     * Created on first use, which is the fetchFilters call in onViewCreated.
     */
    val preferenceViewModel: IRLPreferenceViewModel by lazy {
        getViewModel(IRLPreferenceViewModel::class.java, true) as IRLPreferenceViewModel
    }

    /**
     * Null until onViewCreated, hence the ?. in the config collector.
     */
    private var adapter: PagerAdapter? = null
    /**
     * Last offset passed to updateTabAlpha; onPageSelected reuses it to restore the Soul fade when
     * that page is selected again.
     */
    private var currentOffset = 0

    override fun onNavBarChanged(height: Int) {
        super.onNavBarChanged(height)
    }

    override fun onDefaultEvent() {
    }

    /**
     * Fades the tab strip only while the Soul tab is selected: alpha = 1 - min(offset / 60, 1), so
     * offset 30 gives 0.5 and 90 gives 0. A repeated offset is skipped unless forced, but a new
     * offset is recorded even when another tab is selected.
     */
    fun updateTabAlpha(offset: Int, maxOffset: Int, forceUpdate: Boolean = false) {
        if (!forceUpdate && currentOffset == offset) return
        currentOffset = offset
        if (binding.tabLayout.selectedTab()?.id == R.id.tab_soul) {
            binding.tabLayout.alpha = 1f - (offset / 60f).coerceAtMost(1f)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivMore -> {}

            R.id.ivUserCover -> {}

            R.id.ivOptions -> {
                val bottomSheet = IRLPreferenceSheet()
                val args = Bundle()
                // The sheet learns which tab is open through the "tabId" argument; with no
                // matching tab the value stored is null.
                val tabId = when (binding.tabLayout.selectedTab()?.id) {
                    R.id.tabMeet -> {
                        trackEvent("ConnectStoriesPreferenceClick")
                        "meet"
                    }
                    R.id.tabNearby -> {
                        trackEvent("connectNearbyPreferenceClick")
                        "nearby"
                    }
                    R.id.tab_soul -> {
                        trackEvent("connectSoulPreferenceClick")
                        "soul"
                    }
                    else -> null
                }
                args.putString("tabId", tabId)
                bottomSheet.arguments = args
                bottomSheet.show(parentFragmentManager, "IRLPreferenceSheet")

                // Tips on the Meet page are dismissed only if a child fragment of the active page
                // class is attached; otherwise nothing happens.
                if (oldFeedPagerEnabled) {
                    val irls = childFragmentManager.fragments
                    val pager = irls.find { it is HomeFeedsFragment }
                    if (pager != null) {
                        (pager as HomeFeedsFragment).hideArrowBubbles()
                    }
                } else {
                    val irls = childFragmentManager.fragments
                    val pager = irls.find { it is FeedsPagerFragmentPerf }
                    if (pager != null) {
                        (pager as FeedsPagerFragmentPerf).dismissTips()
                    }
                }
            }

            R.id.ivRewind -> {
                // Rewind goes to whichever Meet page class the adapter created; with no such child
                // attached the click does nothing.
                if (oldFeedPagerEnabled) {
                    val irls = childFragmentManager.fragments
                    val irl = irls.find { it is HomeFeedsFragment }
                    if (irl != null) {
                        (irl as HomeFeedsFragment).onRewindClick()
                        irl.hideArrowBubbles()
                    }
                } else {
                    val irls = childFragmentManager.fragments
                    val pager = irls.find { it is FeedsPagerFragmentPerf }
                    if (pager != null) {
                        (pager as FeedsPagerFragmentPerf).showRewindSheet()
                        pager.dismissTips()
                    }
                }
            }
        }
    }

    /**
     * Shows the connect sub-tab [connectSubTab] (one of the R.id tab ids); [unionTab] is the home
     * tab holding this fragment, which is already shown.
     */
    fun switchTab(unionTab: Int, connectSubTab: Int) {
        // Does nothing when getTabs returns null or no tab has the id; selecting a tab fires
        // onTabSelected, which moves the pager.
        val tabs = binding.tabLayout.getTabs() ?: return
        val index = tabs.indexOfFirst { it.id == connectSubTab }
        if (index >= 0) binding.tabLayout.selectTabByIndex(index)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Records in AppSettings that this tab's view was torn down.
        AppSettings.get().setConnectTabDestroyed(true)
    }

    override fun onLongClick(v: View?): Boolean {
        // Returning true marks every long press as consumed.
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        trackEvent("connectTabView")
        // Loading the config is what makes connectConfigFlow emit the tab list collected below.
        viewModel.loadConfig()
        preferenceViewModel.fetchFilters(true)

        binding.tabLayout.showDivider = false
        // Tab-to-page direction of the sync; onPageSelected handles page-to-tab.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab returns early; the tab's position is used directly as the page index.
                val tabPosition = tab?.let { binding.tabLayout.getTabPosition(it) } ?: return
                binding.connectPager.setCurrentItem(tabPosition)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        binding.irlRootFrame.onTabUp = { }

        val topBar = binding.feedTopBar
        val lpTopBar = topBar.layoutParams as ViewGroup.MarginLayoutParams
        // Pushes the top bar below the status bar plus 6 dp.
        lpTopBar.topMargin = PullDimens.statusBarHeight() + dpToPx(6)
        topBar.layoutParams = lpTopBar

        // The adapter starts with zero pages until the first config arrives.
        adapter = PagerAdapter(this, oldFeedPagerEnabled)
        binding.connectPager.adapter = adapter
        binding.ivOptions.setOnClickListener(this)
        binding.ivRewind.setOnClickListener(this)

        // mapNotNull drops empty responses and distinctUntilChanged skips equal configs, so tabs
        // and pages are rebuilt only when the data really changes. Tabs are recreated in config
        // order and unrecognised names are skipped.
        launchInLifecycle {
            viewModel.connectConfigFlow()
                .mapNotNull { it?.data }
                .distinctUntilChanged()
                .collectLatest { data ->
                    binding.tabLayout.removeAllTabs()
                    data.tabs.forEach {
                        when (it) {
                            "irl" -> {
                                binding.tabLayout.addTab(binding.tabLayout.newTab().apply {
                                    id = R.id.tabMeet
                                    text = getString(WordingR.string.irl_tab_stories)
                                })
                            }

                            "nearby" -> {
                                binding.tabLayout.addTab(binding.tabLayout.newTab().apply {
                                    id = R.id.tabNearby
                                    text = getString(WordingR.string.irl_tab_nearby)
                                })
                            }

                            "soul" -> {
                                binding.tabLayout.addTab(binding.tabLayout.newTab().apply {
                                    id = R.id.tab_soul
                                    text = getString(WordingR.string.irl_tab_soul)
                                })
                            }
                        }
                    }

                    // Page ids follow tab order, which keeps tab position equal to page position.
                    binding.tabLayout.getTabs()?.let { tabs ->
                        adapter?.setItems(tabs.map { it.id })
                    }

                    // The selection indicator is hidden when only one tab exists.
                    binding.tabLayout.tabSelectedIndicator.alpha =
                        if (binding.tabLayout.tabCount > 1) 255 else 0
                    // Known names are filtered so the index matches tab positions: for
                    // ["irl","foo","soul"] with default "soul", the filtered list is
                    // ["irl","soul"], giving index 1. A missing default yields -1, clamped to 0.
                    binding.tabLayout.selectTabByIndex(
                        data.tabs.filter { it == "irl" || it == "nearby" || it == "soul" }
                            .indexOf(data.defaultTab).coerceAtLeast(0)
                    )
                }
        }
        binding.ivUserCover.visible()
        // The avatar is reloaded only when the cover URL changes; null user info is skipped.
        binding.ivUserCover.setOnClickListener { Router.toUserCenter() }
        launchInLifecycle {
            UserContext.current().ensureUserInfo()
                .filterNotNull()
                .map { it.coverUrl() }
                .distinctUntilChanged()
                .collectLatest {
                    ImageLoader.with(this@HomeConnectTabFragment).load(it)
                        .placeholder(BaseR.drawable.ic_default_avatar)
                        .into(binding.ivUserCover)
                }
        }
        launchInLifecycle {
            // Only status nodes whose parent key is "UserCoin" update the badge count.
            UserContext.current().getStatusTree().collectUpdates({ it.parent?.key == "UserCoin" }) {
                val coins = it.getBadge("UserCoin")
                binding.coverBadge.setCount(coins)
            }
        }
        // Swiping is off, so pages change only through the tabs.
        binding.connectPager.isUserInputEnabled = false
        binding.connectPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            // Keeps the tab in step with the page, then shows the rewind button (alpha 1) on Meet
            // and Nearby and hides it (alpha 0) on any other tab, including Soul.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                binding.tabLayout.selectTabByIndex(position)

                val alpha: Float =
                    when (binding.tabLayout.selectedTab()?.id) {
                        R.id.tabNearby -> {
                            binding.tabLayout.alpha = 1f
                            1f
                        }

                        R.id.tabMeet -> {
                            binding.tabLayout.alpha = 1f
                            1f
                        }

                        else -> {
                            // forceUpdate is needed because currentOffset equals itself and would
                            // otherwise be skipped.
                            updateTabAlpha(currentOffset, Int.MAX_VALUE, true)
                            0f
                        }
                    }

                binding.ivRewind.alpha = alpha

                // Normal and selected text colours depend on the rewind alpha just set: resource
                // grays on Meet and Nearby, fixed colours elsewhere.
                binding.tabLayout.setTabTextColors(
                    if (binding.ivRewind.alpha == 1f) requireContext().getColorCompat(BaseR.color.gray_04) else Color(0xFF606167).toArgb(),
                    if (binding.ivRewind.alpha != 1f) Color(0xFFD4D4D6).toArgb() else requireContext().getColorCompat(BaseR.color.gray_01)
                )
            }
        })
        // Premium status is checked once per view creation.
        if (!UserContext.isPremium()) {
            launchInLifecycle {
                // Show the purchase popup at most once, and only after the configured number of hours
                UserContext.current().userConfigState
                    .map { it.purchasePopup }
                    .filterNotNull()
                    .filter {
                        // Hours since the last popup for this user id must exceed minDisplayHour,
                        // or 48 when it is null: shown 50 hours ago with no minimum passes,
                        // exactly 48 does not. take(1) ends collection after the first match.
                        it.allow && TimeUtils.millisToHours(
                            System.currentTimeMillis() - AppPrefs.getLong(
                                "LastPurchasePopupTime${UserContext.currentUserId()}"
                            )
                        ) > (it.minDisplayHour ?: 48)
                    }
                    .take(1)
                    .collectLatest { popup ->
                        lifecycle.doOnResume(true) {
                            // Runs once the lifecycle is resumed; writing the timestamp restarts
                            // the wait from now.
                            Router.tryRoute(popup.meet)
                            AppPrefs.putLong(
                                "LastPurchasePopupTime${UserContext.currentUserId()}",
                                System.currentTimeMillis()
                            )
                        }
                    }
            }
        }
        // Child pages request a tab switch by sending an int "id" under the "changeTab" key.
        childFragmentManager.setFragmentResultListener("changeTab", viewLifecycleOwner) { requestKey, result ->
            if (requestKey == "changeTab" && result.containsKey("id")) {
                // The tab is looked up by id, not position, because tab order comes from the
                // config.
                val tabId = result.getInt("id")
                val tabs = binding.tabLayout.getTabs()
                if (tabs != null) {
                    binding.tabLayout.selectTabByIndex(tabs.indexOfFirst { it.id == tabId })
                }
            } else if (requestKey == "rewindVisible") {
                binding.ivRewind.visibility = if (result.getBoolean("visible")) View.VISIBLE else View.INVISIBLE
            }
        }
        // INVISIBLE keeps the rewind button's space in the layout, so the top bar does not shift.
        childFragmentManager.setFragmentResultListener("rewindVisible", viewLifecycleOwner) { requestKey, result ->
            when (requestKey) {
                "rewindVisible" -> {
                    binding.ivRewind.visibility = if (result.getBoolean("visible")) View.VISIBLE else View.INVISIBLE
                }
            }
        }
        // The Meet page hands its relation guide to its parent; Home shows it over the screen.
        childFragmentManager.setFragmentResultListener("irlRelationGuide", viewLifecycleOwner) { requestKey, result ->
            parentFragmentManager.setFragmentResult(requestKey, result)
        }
    }

    /**
     * Maps each tab id to its page fragment; the item list is replaced whenever the config
     * rebuilds the tabs.
     */
    class PagerAdapter(fragment: Fragment, private val oldFeedPager: Boolean) :
        PDBFragmentStateAdapter(fragment) {

        private var tabIds = listOf<Int>()

        /**
         * The whole list is swapped and every page is marked changed.
         */
        fun setItems(ids: List<Int>) {
            tabIds = ids

            notifyDataSetChanged()
        }

        override fun getItemCount() = tabIds.size

        override fun createFragment(position: Int): Fragment {
            // Only the three ids added by the config collector can reach here; any other id
            // throws.
            when (tabIds[position]) {
                R.id.tabMeet -> {
                    return if (oldFeedPager) HomeFeedsFragment() else FeedsPagerFragmentPerf()
                }

                R.id.tabNearby -> {
                    return NearbyPagerFragment()
                }

                R.id.tab_soul -> {
                    return SoulPagerFragment()
                }

                else -> {
                    throw RuntimeException("Unknown tab id for position:$position")
                }
            }
        }
    }
}
