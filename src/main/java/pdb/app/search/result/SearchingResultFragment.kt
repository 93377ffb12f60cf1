/*
 * Runs the search screen: a text input, a recommendations view shown before anything is searched,
 * an instant result list, a top result list and a tabbed pager of result pages. Start arguments
 * from newInstance set an optional search context, title and prefilled word, and onViewCreated
 * feeds them into SearchingResultViewModel before it wires every listener and flow. Input events
 * and clicks call the view model, and its flows drive the adapters, the pager and the visibility
 * of the hint, banner and power-server views. Each pager page is built with this fragment's view
 * model, so all result tabs read the same search state.
 */
package pdb.app.search.result

import pdb.app.base.wigets.SearchInput
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.adapter.PDBFragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import pdb.app.base.common.SearchContext
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.EmptySpaceAdapter
import pdb.app.base.wigets.StateLayout
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumPowerPDBServer
import pdb.app.billing.PurchaseManager
import pdb.app.common.BaseUserFragment
import pdb.app.common.rate.InAppRateSheet
import pdb.app.fundation.premium.PremiumAdvanceSearchSheet
import pdb.app.personality.TypesLoaderViewModel
import pdb.app.repo.profile.ProfileItem
import pdb.app.search.AdvanceSearchPremiumView
import pdb.app.search.R
import pdb.app.search.databinding.FragmentSearchingResultBinding
import pdb.app.search.result.boards.SearchBoardResultFragment
import pdb.app.search.result.profile.SearchProfileResultFragment
import pdb.app.search.result.profilelist.SearchProfileListResultFragment
import pdb.app.search.result.top.SearchTopResultFragment
import pdb.app.search.result.top.TopResultAdapter
import pdb.app.search.result.users.SearchUsersResultFragment
import pdb.app.wording.R as WordingR
import unnamed.AppStartup
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.PremiumBannerCombiner
import unnamed.ProfileListItem
import unnamed.RecommendedKeyword
import unnamed.SubscriptionState
import unnamed.ViewBindingProperty
import unnamed.bottomNavHeight
import unnamed.dp
import unnamed.dpToPx
import unnamed.hideKeyboard
import unnamed.moveCursorToEnd
import unnamed.removeFromParent
import unnamed.withViewModelProvider
import kotlin.math.abs

class SearchingResultFragment : BaseUserFragment<SearchingResultViewModel>(R.layout.fragment_searching_result, SearchingResultViewModel::class.java), View.OnClickListener, OnItemClickListener {

    companion object {

        /**
         * Packs the three start arguments under the keys that onViewCreated reads back:
         * "searchContext", "search_word" and "title". A null title later means no title and the
         * five-tab pager.
         */
        fun newInstance(placeholder: String?, searchContext: SearchContext?, title: String?) = SearchingResultFragment().apply {
            val bundle = Bundle()
            bundle.putParcelable("searchContext", searchContext)
            bundle.putString("search_word", placeholder)
            bundle.putString("title", title)
            arguments = bundle
        }
    }

    /**
     * When the root view is a StateLayout, the binding is built on its content view, so the state
     * layout's own views are not part of the binding; otherwise it binds the root directly.
     */
    val binding: FragmentSearchingResultBinding by ViewBindingProperty { fragment: Fragment ->
        FragmentSearchingResultBinding.bind((fragment.requireView() as? StateLayout)?.findContentView() ?: fragment.requireView())
    }

    /**
     * topAdapter feeds rvResult from viewModel.topResults(), while resultAdapter feeds the paging
     * rvResultInstant from viewModel.loadTopResults().
     */
    private val topAdapter = TopResultAdapter(noProfileBg = true)
    private val resultAdapter = TopResultAdapter(noProfileBg = true)
    /**
     * Held so the key listener can remove it when the context is cleared, and so the premium price
     * and empty-result flows can update it; all three uses skip it while it is null.
     */
    var advanceSearchView: AdvanceSearchPremiumView? = null
    /**
     * Cleared in onDestroyView so the fragment holds no adapter for a view hierarchy that is gone.
     */
    private var pagerAdapter: PagerAdapter? = null
    private val subscriptionState by lazy {
        SubscriptionState(viewModel, PurchaseManager.premiumItemId)
    }
    private var hasTitle = false

    /** Whether the screen shows its title (and so the three-tab pager). */
    fun hasTitle() = hasTitle
    /**
     * Created on first use, which is the types() observer at the start of onViewCreated.
     */
    private val typesLoaderViewModel by lazy {
        getViewModel(TypesLoaderViewModel::class.java, true) as TypesLoaderViewModel
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnCancel -> {
                // The keyboard is hidden before the back press, while the input still belongs to
                // the shown screen.
                binding.searchInput.editText.hideKeyboard()
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }

            R.id.tvPowerServer -> {
                BillingSubscriberFragment.Launcher.show(parentFragmentManager, PremiumPowerPDBServer())
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        pagerAdapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set by a backspace on the empty input; the next backspace drops the search context.
        var clearSearchContext = false
        typesLoaderViewModel.types().observe(viewLifecycleOwner) { types ->
            binding.horizontalScroll.updateState(UpdateStateWithMbti(types, this))
        }
        binding.searchInput.textWatcher = { s ->
            val text = s?.toString()
            // the hint layout is shown while nothing is typed
            binding.layoutSearchHint.isVisible = text.isNullOrBlank()
            if (binding.layoutSearchHint.isVisible) {
                // An emptied input hides the pager and tabs and resets it to the first page
                // without animation, so the next search starts on the top tab.
                binding.resultsPager.isInvisible = true
                binding.searchTopTab.isVisible = false
                binding.resultsPager.setCurrentItem(0, false)
            } else {
                // Typing any text disarms a pending context clear, so the next backspace on an
                // empty input only arms it again.
                if (clearSearchContext) {
                    clearSearchContext = false
                }
            }
            viewModel.onQueryChanged(text)
        }
        // Moving the root while the keyboard is up hides the keyboard.
        binding.root.onMoved = {
            if (keyboardHeight > 0) {
                binding.searchInput.editText.hideKeyboard()
            }
        }

        val searchContext = requireArguments().getParcelable<Parcelable>("searchContext") as? SearchContext

        binding.searchInput.updateLayoutParams<ConstraintLayout.LayoutParams> {
            // ConstraintLayout applies goneTopMargin only while the view the input is constrained
            // above is GONE, and this margin keeps the input clear of the status bar in that case.
            goneTopMargin = AppStartup.statusBarHeight + 12.dpToPx(requireContext())
        }

        requireArguments().getString("title")?.apply {
            // hasTitle must be set here, before the tab titles are taken further down, because it
            // decides whether the pager gets 3 or 5 pages.
            hasTitle = true
            binding.appTopBar.visibility = View.VISIBLE
            binding.appTopBar.setTitle(this)
        }
        // The context goes into the view model before any flow below reads currentSearchContext().
        viewModel.setSearchContext(searchContext)
        if (searchContext != null) {
            binding.horizontalScroll.updateState(InitialStateUpdater(searchContext))
            launch {
                // The power-server entry shows only once the premium state is known, and only for
                // a non-premium user whose context is still set; clearing the context later also
                // hides it directly in the key listener.
                subscriptionState.premiumState().filterNotNull()
                    .map { isPremium -> !isPremium && viewModel.currentSearchContext() != null }
                    .collectLatest { showPowerServer ->
                        binding.tvPowerServer.isVisible = showPowerServer
                    }
            }
            binding.searchInput.setSearchContent(searchContext)
        }
        updateSearchHint()
        // Without a context the recommendations view shows its planets section.
        binding.horizontalScroll.updateState { copy(showPlants = searchContext == null) }

        binding.tvPowerServer.setOnClickListener(this)
        binding.searchInput.setOnClickListener {
            // A click opens the premium advanced-search sheet only while a context is set and the
            // input is disabled; the sheet's second action refreshes the hint.
            if (viewModel.currentSearchContext() != null && binding.searchInput.disableInput) {
                val sheet = PremiumAdvanceSearchSheet()
                sheet.secondActionListener = { updateSearchHint() }
                sheet.show(parentFragmentManager, "PremiumAdvanceSearchSheet")
            }
        }

        launch {
            // The user info value is not used; combining with it waits until it is non-null and
            // reruns the block on each user change, so the banner, hint and mbti-based state stay
            // current.
            combine(userContext.ensureUserInfo().filterNotNull(), viewModel.advanceSearchState()) { _, showBanner -> showBanner }
                .collectLatest { showBanner ->
                    binding.premiumBannerView.isVisible = showBanner
                    updateSearchHint()
                    // The start view's type filter and context hint read the user's mbti too.
                    binding.horizontalScroll.updateState(UpdateStateWithMbti(binding.horizontalScroll.state.types, this@SearchingResultFragment))
                    viewModel.currentSearchContext()?.let { binding.horizontalScroll.updateState(InitialStateUpdater(it)) }
                }
        }
        launch {
            // The premium banner of a scoped search offers the user's premium plan.
            PremiumBannerCombiner(userContext, PurchaseManager.getInstance()).premiumBanner.filterNotNull()
                .collect { PremiumBannerCollector(this@SearchingResultFragment).invoke(it) }
        }
        launch {
            // Combines the non-null user info with the view model's power-server data; each result
            // goes through AdvanceSearchViewInjector.
            ResultFlowCollector(combine(userContext.ensureUserInfo().filterNotNull(), viewModel.powerServerData(), UserAndPowerCombiner()), this@SearchingResultFragment)
                .collect { AdvanceSearchViewInjector(this@SearchingResultFragment)(it) }
        }

        binding.searchInput.let { searchInputLayout ->
            searchInputLayout.searchStartedListener = SearchInput.SearchListener { s ->
                viewModel.search(s.trim(), fromInput = true)
            }
            searchInputLayout.editText.setOnKeyListener { _, keyCode, event ->
                when (keyCode) {
                    // The enter and search keys start a search with the trimmed text on key-down
                    // only, and both down and up are consumed so the key does nothing else.
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_SEARCH -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            val searchString = searchInputLayout.editText.text.toString().trim()
                            viewModel.search(searchString, fromInput = true)
                        }
                        return@setOnKeyListener true
                    }

                    KeyEvent.KEYCODE_DEL -> {
                        // On an empty input the first backspace only arms clearSearchContext; the
                        // second one clears the context. For example, with input "ab": two
                        // backspaces delete the text, the third arms the flag and the fourth
                        // clears the context.
                        if (event.action == KeyEvent.ACTION_DOWN && searchInputLayout.editText.text.isEmpty()) {
                            if (clearSearchContext) {
                                // Clearing resets the input content, view model, hint, banner,
                                // injected advanced-search view, power-server entry and the
                                // recommendations list state in one step; the event is consumed.
                                searchInputLayout.clearSearchContent()
                                viewModel.clearSearchContext()
                                updateSearchHint()
                                binding.premiumBannerView.isVisible = false
                                advanceSearchView?.removeFromParent()
                                advanceSearchView = null
                                binding.tvPowerServer.isVisible = false
                                binding.horizontalScroll.updateState(SetEndOfListUpdater)
                                return@setOnKeyListener true
                            }
                            clearSearchContext = true
                        }
                        // Returning false lets the arming backspace reach the text field's own
                        // handling.
                        return@setOnKeyListener false
                    }
                }
                return@setOnKeyListener false
            }
        }

        binding.btnCancel.setOnClickListener(this)

        // A non-blank prefilled word is typed into the input with the cursor at its end and
        // searched at once, without the fromInput flag.
        requireArguments().getString("search_word")?.also { key ->
            if (key.isNotBlank()) {
                binding.searchInput.editText.setText(key)
                binding.searchInput.editText.moveCursorToEnd()
                viewModel.search(key)
            }
        }

        binding.rvResultInstant.layoutManager = LinearLayoutManager(requireContext())
        // Loading more calls loadMoreTopResults() and returns an empty flow; the loaded rows reach
        // the adapter through loadTopResults() below instead.
        binding.rvResultInstant.adapter = resultAdapter.configureLoadMore(
            lifecycle,
            startRequestRightNow = false,
            autoFillResult = false,
            needFooterEnd = false,
            needLoadingUI = false,
            loadMoreAction = {
                viewModel.loadMoreTopResults()
                emptyFlow()
            },
        ).apply {
            // Extra bottom space of a third of the bottom navigation height; rvResult below gets
            // half of it.
            addAdapter(EmptySpaceAdapter(height = bottomNavHeight / 3))
        }

        binding.rvResult.layoutManager = LinearLayoutManager(requireContext())
        binding.rvResult.adapter = ConcatAdapter(
            topAdapter,
            EmptySpaceAdapter(height = bottomNavHeight / 2)
        )
        // Both adapters route item clicks to onItemClick.
        topAdapter.callback = this
        resultAdapter.callback = this
        binding.horizontalScroll.onRequestClearRecent = {
            viewModel.clearRecentSearches()
        }
        binding.horizontalScroll.onCategoryClick = CategoryClickHandler
        binding.horizontalScroll.onRecordClick = { string ->
            binding.searchInput.editText.hideKeyboard()
            binding.searchInput.setText(string)
            viewModel.search(string)
        }
        binding.horizontalScroll.onTypeSelected = {

        }
        binding.horizontalScroll.onScroll = {
            binding.searchInput.editText.hideKeyboard()
        }
        binding.horizontalScroll.onMBTISearch = { name ->
            binding.searchInput.setText(name)
            viewModel.search(name)
        }
        viewModel.recentSearches().observe(viewLifecycleOwner) { records ->
            val keywords = records ?: emptyList()
            binding.horizontalScroll.updateState {
                copy(recentSearches = keywords)
            }
        }
        launch {
            viewModel.hotSearches().collectLatest { words ->
                binding.horizontalScroll.updateState { copy(hotSearches = words) }
            }
        }
        launch {
            viewModel.recommendCategories().collectLatest { categories ->
                binding.horizontalScroll.updateState { copy(recommendCategories = categories) }
            }
        }
        launch {
            viewModel.planetsState().collectLatest { planets ->
                binding.horizontalScroll.updateState { copy(planetsData = planets) }
            }
        }
        launch {
            viewModel.loadTopResults().collectLatest { results ->
                resultAdapter.replaceAll(results)
            }
        }
        launch {
            // The advanced search entry (the premium view of a scoped search) shows while the
            // searched query found nothing; a new search or an emptied input hides it.
            combine(viewModel.topResult(), viewModel.searchKey()) { top, key -> top.loadState == LoadState.EMPTY && top.query == key }
                .collectLatest { advanceSearchView?.isVisible = it }
        }
        // update premium price
        launch {
            // The price is applied only when an advanced-search view is present; otherwise that
            // value is skipped.
            viewModel.premiumPrice().observe(viewLifecycleOwner) {
                advanceSearchView?.premiumPrice = it
            }
        }
        launch {
            viewModel.topResults().collectLatest { results ->
                topAdapter.replaceAll(results)
            }
        }

        // A titled screen keeps the first 3 tab names, an untitled one the first 5; the pager's
        // page count is the size of this list, so positions 3 and 4 exist only without a title.
        val tabTitle = requireContext().resources.getStringArray(WordingR.array.search_result_tab_names).take(if (hasTitle) 3 else 5)
        val tabIds = arrayOf(
            R.id.search_result_tab_top,
            R.id.search_result_tab_profiles,
            R.id.search_result_tab_profile_lists,
            R.id.search_result_tab_boards,
            R.id.search_result_tab_users,
        )
        binding.resultsPager.adapter = PagerAdapter(tabTitle.size, this@SearchingResultFragment).also {
            pagerAdapter = it
        }
        TabLayoutMediator(binding.searchTopTab, binding.resultsPager) { tab, position ->
            tab.id = tabIds[position]
            tab.text = tabTitle[position]
        }.attach()
        binding.searchTopTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab bar divider is hidden while the profiles tab (position 1) is selected
                // and shown for every other tab or a null tab.
                binding.searchTopTab.showDivider = !(tab != null && tab.id == tabIds[1])
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
        launch {
            viewModel.recommendationsVisible().collect {
                binding.horizontalScroll.isVisible = it
            }
        }

        launch {
            viewModel.hasResults().collectLatest { hasResults ->
                binding.resultsPager.isInvisible = !hasResults
                binding.searchTopTab.isVisible = hasResults
            }
        }

        launch {
            // Page requests go through setCurrentPage, which ignores pages the pager does not
            // have.
            viewModel.pageChanges().collect { page ->
                setCurrentPage(binding.resultsPager, page)
            }
        }

        launch {
            viewModel.searchSubmitted().collect {
                binding.searchInput.editText.hideKeyboard()
            }
        }
    }

    override fun onKeyboardChanged(imeHeight: Int, isShown: Boolean) {
        super.onKeyboardChanged(imeHeight, isShown)
        // Guarded by view so a keyboard change without a view does not touch the binding; the
        // power-server entry sits 32dp above the keyboard, or 32dp above the bottom when imeHeight
        // is 0.
        view?.apply {
            binding.tvPowerServer.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = 32.dp() + imeHeight
            }
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // Recent search rows either remove the record or search it again, depending on which child
        // view was clicked.
        if (adapter is RecentSearchesAdapter) {
            when (view.id) {
                R.id.ivRemove -> {
                    viewModel.removeRecentSearch(adapter.getItem(position))
                }
                R.id.layoutSearchRecord -> {
                    binding.searchInput.editText.hideKeyboard()
                    binding.searchInput.setText(adapter.getItem(position))
                    viewModel.search(adapter.getItem(position))
                }
            }
        } else if (adapter is TopResultAdapter) {
            // A position with no item is ignored.
            val data = adapter.getItemAt(position) ?: return
            when (view.id) {
                pdb.app.profilebase.R.id.layoutItemProfile -> {
                    // Opening a profile or a profile list also records its name as a recent search
                    // and tracks the click with the lowercased name.
                    val profile = data as ProfileItem
                    Router.toProfile(profile.id(), InAppRateSheet.shouldShowRateSheet())
                    viewModel.addRecentSearch(profile.title())
                    SearchResultTracker.track("profile", profile.title().lowercase())
                }

                pdb.app.profilebase.R.id.layoutItemProfileList -> {
                    val profileList = data as ProfileListItem
                    Router.toSubcategory(profileList.id(), InAppRateSheet.shouldShowRateSheet())
                    viewModel.addRecentSearch(profileList.name())
                    SearchResultTracker.track("subcategory", profileList.name().lowercase())
                }

                R.id.layoutRecommend -> {
                    val recommend = data as RecommendedKeyword
                    binding.searchInput.setText(recommend.keyword)
                    viewModel.search(recommend.keyword)
                }
            }
        }
    }

    private fun setCurrentPage(pager: ViewPager2, position: Int) {
        // A page outside the adapter's count is dropped; for example, page 4 on a titled screen
        // with 3 pages does nothing. Moving from page 0 to 1 animates, while 0 to 3 jumps.
        if (position < (pager.adapter?.itemCount ?: 0)) {
            // animate only between neighbouring pages
            pager.setCurrentItem(position, abs(pager.currentItem - position) <= 1)
        }
    }

    fun updateSearchHint() {
        val editText = binding.searchInput.editText
        // With a context, the hint names the user's mbti, falling back to "INFP" while the user
        // info or its mbti is missing; without one, it is the general search hint.
        editText.hint = if (viewModel.currentSearchContext() != null) {
            getString(WordingR.string.search_local_find_all_x, userContext.ensureUserInfo().value?.mbti() ?: "INFP")
        } else {
            getString(WordingR.string.home_search_hint_v2)
        }
    }

    /**
     * Builds one result fragment for each of the first tabCount positions, each given this
     * fragment's view model, so every page shares its search state; a position above 4 throws.
     */
    inner class PagerAdapter(private val tabCount: Int, fragment: Fragment) : PDBFragmentStateAdapter(fragment) {
        override fun createFragment(position: Int): Fragment =
            when (position) {
                0 -> withViewModelProvider(SearchTopResultFragment()) {
                    viewModel
                }
                1 -> withViewModelProvider(SearchProfileResultFragment()) {
                    viewModel
                }
                2 -> withViewModelProvider(SearchProfileListResultFragment()) {
                    viewModel
                }
                3 -> withViewModelProvider(SearchBoardResultFragment()) {
                    viewModel
                }
                4 -> withViewModelProvider(SearchUsersResultFragment()) {
                    viewModel
                }
                else -> throw RuntimeException("unsupported tab index of $position")
            }

        override fun getItemCount(): Int {
            return tabCount
        }
    }
}
