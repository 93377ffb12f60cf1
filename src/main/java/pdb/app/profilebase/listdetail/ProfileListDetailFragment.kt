/*
 * Shows one subcategory's detail with three tab pages of profiles, casts and crews. onViewCreated
 * wires the pager, the sort filter, the top bar actions, the wiki dialog and the online users.
 * While STARTED it collects the view model's flows through helper collectors. Last, it submits the
 * search for subcategoryId; pull-to-refresh and error retry submit it again. The loaded
 * SubCategoryData comes back through onSubCategoryLoaded, and the save, wiki and board actions do
 * nothing until it has. Each tab derives from ListPager, which appends pages from pageFlow as the
 * list scrolls and stops after NO_MORE or EMPTY. A reload or sort change starts it again from an
 * empty list; the crews page fills its list from its own flow instead.
 */
package pdb.app.profilebase.listdetail

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import pdb.app.base.common.CategoryFilter
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.ui.PagingState
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserFragment
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.UserContext
import pdb.app.compose.widgets.TranslationSwitcher
import pdb.app.profilebase.ProfileAdapter
import pdb.app.profilebase.ProfileCastAdapter
import pdb.app.profilebase.R
import pdb.app.profilebase.databinding.FragmentProfileListDetailBinding
import pdb.app.profilebase.onlines.OnlineUserInterestViewModel
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.repo.profile.ProfileItem
import pdb.app.repo.profile.SubCategoryData
import pdb.app.base.router.Router
import unnamed.requestRewardedAd
import unnamed.BlurUnlockEvent
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.OnlineSource
import unnamed.UnreadCountBinder
import unnamed.UserSettingPage
import unnamed.ViewBindingProperty
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.isTypeBlurred

/**
 * A subcategory (a fictional universe or group, route "/profile_list/detail", argument "id"):
 * cover, names and wiki, hot posts of its board, save and share, online users, and three tabs of
 * profiles, casts and crews.
 */
class ProfileListDetailFragment : BaseUserFragment<ProfileListDetailViewModel>(
    R.layout.fragment_profile_list_detail,
    ProfileListDetailViewModel::class.java,
    true,
) {

    /**
     * A tab page of the subcategory: re-sorts on a filter change and tells its items.
     */
    interface Pager {
        /**
         * The profile and cast pages store the new sort in the view model and reload from an empty
         * list; the crews page ignores it.
         */
        fun applySortFilter(filter: CategoryFilter)

        /**
         * A snapshot of the page's current list items.
         */
        fun items(): List<*>
    }

    /** A line of the hot post flipper. */
    data class LabelItem(val content: String, val color: Int)

    /** The lines of the hot post flipper. */
    class FlipAdapter : BaseAdapter<LabelItem>() {
        /**
         * Each line is a single-line TextView built in code, with no layout file.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<LabelItem> {
            val text = TextView(parent.context).apply {
                textSize = 13f
                maxLines = 1
                gravity = Gravity.CENTER_VERTICAL
                // Layout params are set here because the view is created without a parent.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return object : BaseViewHolder<LabelItem>(text, this) {
                override fun bindData(data: LabelItem, position: Int) {
                    text.text = data?.content
                    text.setTextColor(data?.color ?: Color.GRAY)
                }
            }
        }
    }

    /**
     * Binds to the StateLayout's content view when the root is a StateLayout, and to the root
     * itself otherwise.
     */
    val binding: FragmentProfileListDetailBinding by ViewBindingProperty { fragment: Fragment ->
        FragmentProfileListDetailBinding.bind((fragment.requireView() as? StateLayout)?.findContentView() ?: fragment.requireView())
    }

    /**
     * Tied to this fragment's lifecycle, so its image requests stop with the fragment.
     */
    val imageLoader: RequestManager by lazy { Glide.with(this) }

    /** The save action in the top bar; set once the bar is built. */
    var saveButton: ImageView? = null

    /**
     * Read on every access, so a login or logout is seen at once.
     */
    val isLoggedIn: Boolean get() = UserContext.isLoggedIn()

    /**
     * Empty when the argument is missing.
     */
    private val subcategoryId: String by lazy { requireArguments().getString("id").orEmpty() }

    private val flipAdapter = FlipAdapter()

    /**
     * Null until onSubCategoryLoaded; until then the wiki and board taps do nothing.
     */
    private var subCategory: SubCategoryData? = null

    fun getColorInt(@ColorRes res: Int): Int = requireContext().getColorCompat(res)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Titles in page order: 0 profiles, 1 casts, 2 crews. onPageSelected reads tabs[position],
        // so this list needs one entry per page of the adapter.
        val tabs = listOf(
            getString(pdb.app.wording.R.string.common_profiles),
            getString(pdb.app.wording.R.string.subcategory_casts),
            getString(pdb.app.wording.R.string.subcategory_crews),
        )
        binding.tabPagers.adapter = ProfilePagerAdapter(this, subcategoryId)
        // Swiping is off, so pages change only when code selects them.
        binding.tabPagers.isUserInputEnabled = false
        // ViewPager2's fragment adapter tags its pages "f" + position.
        val pagerAt: (Int) -> Fragment? = { childFragmentManager.findFragmentByTag("f$it") }
        // Gets the tab titles, this fragment and the page lookup, and is called with the pager and
        // the title of each selected page.
        val onTab = tabSelectionHandler(tabs, this, pagerAt)
        binding.tabPagers.registerOnPageChangeCallback(object : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = onTab(binding.tabPagers, tabs[position])
        })
        // Sort filter clicks are forwarded through the same tag lookup used for page selection.
        binding.sortFilterView.onSortFilterClick = pagerEventForwarder(pagerAt)
        binding.hotPostFlipper.adapter = flipAdapter
        // Opens the board only once the subcategory and its board id are known.
        binding.postClickArea.setOnClickListener { subCategory?.board()?.id?.let { Router.toBoard(it) } }
        binding.root.setOnRefreshListener { viewModel.submitSearch(subcategoryId) }
        binding.stateView.onErrorRetryClick = { viewModel.submitSearch(subcategoryId) }
        // Posted so it runs after the first layout pass, when the peek layout has been measured.
        binding.layoutPeek.post(LayoutHeightAdjuster(binding.layoutPeek, this))
        val tint = getColorInt(pdb.app.base.R.color.gray_01)
        // Sharing needs viewModel.keyword; until it is set, tapping share does nothing.
        binding.appTopBar.prependIconButton(pdb.app.base.R.id.appBarShare, pdb.app.base.R.drawable.ic_share_to_24, tint)
            .setOnClickListener { viewModel.keyword?.let { ShareToSheet.show(parentFragmentManager, "", it, "SubcategoryDetail") } }
        // The button gets its click listener only in onSubCategoryLoaded, so saving before the
        // load does nothing.
        saveButton = binding.appTopBar.prependIconButton(View.generateViewId(), pdb.app.base.R.drawable.ic_save, tint)
        UnreadCountBinder.bindUnreadCount(binding.appTopBar, this, userContext, pdb.app.base.R.color.gray_01, InboxNavigator())
        binding.tvWiki.setOnClickListener {
            val detail = subCategory ?: return@setOnClickListener
            ShowWikiDetailFragment.newInstance(
                ShowWikiDetailFragment.WikiInfo(detail.name(), detail.wiki(), detail.coverUrl(), UserSettingPage.SUBCATEGORY, detail.id(), detail.creditSummary())
            ).show(childFragmentManager, "ShowWikiDetailFragment")
        }
        // Loads the online user summary for this subcategory; the see-more action and the state
        // observer below use the same model.
        val onlineModel = getViewModel(OnlineUserInterestViewModel::class.java) as OnlineUserInterestViewModel
        onlineModel.loadSummary(OnlineSource.Subcategory, subcategoryId, null)
        binding.onlineUsers.onRequestSeeMore = FriendsClickAction(onlineModel, this, subcategoryId)
        binding.onlineUsers.onRequestViewUser = UserClickHandler()
        userContext.loadPremiumBanner()

        val switcher = TranslationSwitcher(requireContext())
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // These collectors are siblings in one scope: they all stop below STARTED and all
                // restart on return.
                launch { viewModel.subCategoryFlow.collect(SubCategoryCollector(this@ProfileListDetailFragment, switcher, flipAdapter)) }
                launch { viewModel.loadFlow.collect(SaveResultCollector(this@ProfileListDetailFragment, subcategoryId)) }
                launch { viewModel.loadingFlow.collect { LoadStateCoroutine(viewLifecycleOwner.lifecycle, this, this@ProfileListDetailFragment)(it) } }
                launch { InterestStateObserver(onlineModel, this@ProfileListDetailFragment).observe() }
                launch { userContext.premiumBanner.filterNotNull().collect { PremiumBannerCollector(this@ProfileListDetailFragment).collect(it) } }
            }
        }
        // The first load; refresh and error retry call the same method.
        viewModel.submitSearch(subcategoryId)
    }

    /** The subcategory loaded: keeps it for the save and share actions. */
    fun onSubCategoryLoaded(result: SubCategoryData) {
        subCategory = result
        // The listener is replaced on every load, so save always uses the latest result.
        saveButton?.setOnClickListener { viewModel.saveSubCategory(result) }
    }

    fun showLoading() = showBlockAlert()

    fun hideLoading() = resetLoadingDialog()

    /**
     * The base of the tab pages: a list in a state layout, filled page by page from [pageFlow] as
     * it is scrolled.
     */
    abstract class ListPager : BaseUserNoStateFragment<ProfileListDetailViewModel>(
        0,
        ProfileListDetailViewModel::class.java,
        true,
    ), Pager {
        var stateLayout: StateLayout? = null
        // Set by the parent before the page's view exists; when it yields a filter, the first load
        // goes through applySortFilter.
        private var sortFilterProvider: (() -> CategoryFilter?)? = null
        private var loadJob: Job? = null
        // Turns true after a NO_MORE or EMPTY page and stays true until reload, so later scrolling
        // requests nothing.
        private var noMore = false

        abstract val listAdapter: BaseAdapter<*>

        /** The next page of the list. */
        abstract fun pageFlow(): Flow<PagingState>

        // Each page reads its own "id" argument.
        fun pagerId(): String = requireArguments().getString("id").orEmpty()

        fun setSortFilterProvider(provider: () -> CategoryFilter?) {
            sortFilterProvider = provider
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = inflater.context
            val list = RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = listAdapter
                setPadding(0, dpToPx(8, context), 0, dpToPx(16, context))
                // With clipping off, items scroll through the top and bottom padding instead of
                // being cut at it.
                clipToPadding = false
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        val manager = recyclerView.layoutManager as LinearLayoutManager
                        // Same threshold as the board picker: with 20 items, a load starts when
                        // position 17 is the last visible.
                        if (manager.findLastVisibleItemPosition() >= listAdapter.itemCount - 3) loadMore()
                    }
                })
            }
            return StateLayout(context).also {
                it.addView(list)
                // Retry starts over from the first page.
                it.onErrorRetryClick = { reload() }
                stateLayout = it
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Exactly one first load: applySortFilter reloads when the provider yields a filter,
            // and loadMore runs otherwise.
            sortFilterProvider?.invoke()?.let { applySortFilter(it) } ?: loadMore()
        }

        override fun items(): List<*> = listAdapter.snapshotItems()

        // Cancels first, so a late page of the old load can't be appended and loadMore's active
        // check doesn't skip the new load.
        fun reload() {
            loadJob?.cancel()
            noMore = false
            @Suppress("UNCHECKED_CAST")
            (listAdapter as BaseAdapter<Any?>).refreshWithDiff(emptyList())
            loadMore()
        }

        private fun loadMore() {
            if (noMore || loadJob?.isActive == true) return
            loadJob = viewLifecycleOwner.lifecycleScope.launch {
                // Each emission is appended as one page; a page whose items are null appends
                // nothing.
                pageFlow().collect { page ->
                    val items = page.items.orEmpty()
                    @Suppress("UNCHECKED_CAST")
                    (listAdapter as BaseAdapter<Any?>).appendDatas(items)
                    // The flag follows the latest page: a NO_MORE page stops further loads, and a
                    // HAS_MORE page keeps them going.
                    noMore = page.loadState == LoadState.NO_MORE || page.loadState == LoadState.EMPTY
                    // The state layout shows a page's state only while the list is empty: an EMPTY
                    // first page shows the empty state, but after items exist the list stays
                    // visible.
                    stateLayout?.setState(if (listAdapter.itemCount > 0) LoadState.NONE else page.loadState)
                }
            }
        }
    }

    /** The characters of the subcategory. */
    class ProfilesPager : ListPager() {
        val profileAdapter = ProfileAdapter()

        override val listAdapter: BaseAdapter<*> get() = profileAdapter

        fun profileAdapter(): ProfileAdapter = profileAdapter

        override fun pageFlow(): Flow<PagingState> = viewModel.profilesFlow(pagerId())

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // A card opens its profile; a card whose type is blurred (its reveal label tags the view byReveal) offers the reveal first.
            profileAdapter.callback = object : OnItemClickListener {
                override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
                    val item = adapter.getItemAt(position) as? ProfileItem ?: return
                    // An unblurred profile opens directly; return ends the handler there.
                    if (!item.isTypeBlurred()) return Router.toProfile(item.id())
                    viewModel.revealRepo().showAdRevealPrompt(item, parentFragmentManager, requireContext(), view.tag == R.id.byReveal) {
                        // Earning the ad saves the flag through the parent; requireParentFragment
                        // must be a ProfileListDetailFragment, or the cast throws.
                        requestRewardedAd(viewLifecycleOwner) { SubcategoryFlagSaver(requireParentFragment() as ProfileListDetailFragment).saveFlag() }
                    }
                }
            }
            // Not bound to STARTED: these collectors run until the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                launch { ProfilesTranslationOnFlow(viewModel.subCategoryFlow).collect { ProfilesEnabledUpdater(this@ProfilesPager)(it) } }
                viewModel.revealRepo().state.filterNotNull().collect { ClearBlurredProfileCoroutine(this@ProfilesPager)(BlurUnlockEvent(it.unblurAll, it.profile)) }
            }
        }

        override fun applySortFilter(filter: CategoryFilter) {
            // Passes the main sort key and, when the filter has a sub-filter, its key too.
            viewModel.setProfileSortAndReset(CategoryFilter.sortKey(filter), filter.subFilter()?.let { CategoryFilter.sortKey(it) })
            // Reloads after the sort is stored, so the first page already uses it.
            reload()
        }
    }

    /** The cast (actors and voices) of the subcategory. */
    class CastsPager : ListPager() {
        val castAdapter = ProfileCastAdapter()

        override val listAdapter: BaseAdapter<*> get() = castAdapter

        override fun pageFlow(): Flow<PagingState> = viewModel.castsFlow(pagerId())

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            viewLifecycleOwner.lifecycleScope.launch {
                // Runs until the view is destroyed, with no pause below STARTED.
                CastsTranslationOnFlow(viewModel.subCategoryFlow).collect { CastsEnabledUpdater(this@CastsPager)(it) }
            }
        }

        override fun applySortFilter(filter: CategoryFilter) {
            viewModel.setSortAndReset(CategoryFilter.sortKey(filter), filter.subFilter()?.let { CategoryFilter.sortKey(it) })
            reload()
        }
    }

    /** The crews (groups and ranks) of the subcategory, loaded at once. */
    class CrewsPager : ListPager() {
        val profileAdapter = ProfileAdapter()

        override val listAdapter: BaseAdapter<*> get() = profileAdapter

        /**
         * Empty, so the base class's loadMore finishes at once and appends nothing; the list comes
         * from crewsFlow.
         */
        override fun pageFlow(): Flow<PagingState> = kotlinx.coroutines.flow.emptyFlow()

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            viewLifecycleOwner.lifecycleScope.launch {
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    launch { viewModel.crewsFlow.collect { CrewsListUpdater(viewLifecycleOwner.lifecycle, this@CrewsPager)(it) } }
                    launch { CrewsTranslationOnFlow(viewModel.subCategoryFlow).collect { CrewsEnabledUpdater(this@CrewsPager)(it) } }
                    // Called last in the block, so both collectors above are already launched when
                    // it runs.
                    CrewsLoader(this@CrewsPager)(this)
                }
            }
        }

        /**
         * Crews are not sorted; a filter change leaves the list as it is.
         */
        override fun applySortFilter(filter: CategoryFilter) = Unit
    }
}
