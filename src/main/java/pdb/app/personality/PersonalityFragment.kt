/*
 * Shows a personality "planet" screen with a collapsing header (title and online-user summary), a
 * filter bar and a paged wall of results from PersonalityViewModel. onViewCreated sets up the top
 * bar and scroll behavior, loads the card by the "id" argument, and then collects the profiles,
 * card and filter flows into the adapter, the state layouts and the filter view. The title starts
 * as the "name" argument and is replaced by the loaded card's title, which currentTitle carries to
 * the share sheet. A Compose overlay driven by stateLiveData shows a type picker, and a pick
 * reloads the view model with another id and clears the wall.
 */
package pdb.app.personality

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.graphics.Color
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.doOnLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import kotlin.math.abs
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onEach
import pdb.app.base.R as BaseR
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.CustomViewAdapter
import pdb.app.base.wigets.LoadStatusView
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.filter.FiltersData
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.rate.InAppRateSheet
import pdb.app.common.track.Track
import pdb.app.compose.widgets.TranslationSwitcher
import pdb.app.personality.api.PlanetCardData
import pdb.app.personality.databinding.FragmentPersonalityBinding
import pdb.app.profilebase.R as ProfileBaseR
import pdb.app.profilebase.onlines.OnlineUserInterestViewModel
import pdb.app.profilebase.shareV2.CoverName
import pdb.app.profilebase.shareV2.PersonalityIGStickerState
import pdb.app.profilebase.shareV2.ShareToSheet
import pdb.app.repo.profile.Profile
import pdb.app.repo.profile.ProfileItem
import pdb.app.wording.R as WordingR
import unnamed.AppUtils
import unnamed.Analytics2
import unnamed.BehaviorUtils
import unnamed.DpConverter
import unnamed.EventBus
import unnamed.FragmentUtils
import unnamed.SectionItem
import unnamed.TypesPicker
import unnamed.I18nUtil
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.OnlineSource
import unnamed.ResultItem
import unnamed.ShareLinks
import unnamed.TranslationStyle

import unnamed.ViewBindingProperty
import unnamed.getTranslation
import unnamed.getTranslationIfEnabled
import unnamed.launchInLifecycle
import unnamed.findContentBarScrollBehavior
import unnamed.logErrors

class PersonalityFragment :
    BaseUserNoStateFragment<PersonalityViewModel>(
        R.layout.fragment_personality,
        PersonalityViewModel::class.java
    ),
    View.OnClickListener,
    OnItemClickListener {

    /**
     * Binds to the content view when the root is a StateLayout, because the layout's widgets then
     * sit inside that content view. It falls back to the root when findContentView returns null or
     * the root is not a StateLayout.
     */
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val view = fragment.requireView()
        if (view is StateLayout) {
            FragmentPersonalityBinding.bind(view.findContentView() ?: fragment.requireView())
        } else {
            FragmentPersonalityBinding.bind(fragment.requireView())
        }
    }

    // Set from the "tag" argument; shows the in-app rate sheet on destroy unless opened from onboarding
    private var fromTag: Boolean = false
    /**
     * Read from the "fromOnboarding" argument in onViewCreated and checked together with fromTag
     * in onDestroy.
     */
    private var fromOnboarding: Boolean = false
    /**
     * Starts as the "name" argument and is replaced by each loaded personality's title. The share
     * sticker text uses it, or an empty string when it is null.
     */
    private var currentTitle: String? = null

    /**
     * Lazy, so the arguments are read on first use and not at construction. The value may be null.
     */
    private val nameArg: String? by lazy {
        requireArguments().getString("name")
    }

    /**
     * The fragment keeps one adapter for its whole life. The load-more wrapper, the type picker
     * and the filter callbacks all clear or reload this instance.
     */
    private val wallAdapter = PersonalityProfileWallAdapter()

    // region compose
    private data class ComposeState(
        val showPicker: Boolean
    )

    /**
     * Holds whether the picker overlay is shown. onClick sets showPicker to true for the type
     * label, and the picker's item and dismiss callbacks set it back to false. copy keeps any
     * other fields unchanged.
     */
    private val stateLiveData = MutableLiveData(ComposeState(false))

    // region type picker
    private val typesLoader: TypesLoaderViewModel by lazy {
        // Created on first access, which happens inside the Compose content when the picker is
        // first shown.
        getViewModel(TypesLoaderViewModel::class.java) as TypesLoaderViewModel
    }

    /**
     * The Compose tree renders nothing until showPicker is true. Each time the picker enters
     * composition, LaunchedEffect(Unit) runs one search with an empty query, and TypesPicker is
     * drawn once typesResult holds a value. Picking a type calls viewModel.load with that type's
     * id and true, empties the wall and hides the picker. Retry and search calls are forwarded to
     * typesLoader.
     */
    private fun setupCompose() {
        binding.composeView.setContent {
            stateLiveData.observeAsState().value?.let { localState ->
                if (localState.showPicker) {
                    LaunchedEffect(Unit) {
                        typesLoader.search("", true)
                    }

                    typesLoader.typesResult().observeAsState().value?.let {
                        TypesPicker(
                            type = it.types,
                            onClickTypeItem = { item ->
                                viewModel.load(item.id, true)
                                wallAdapter.clearItems()

                                stateLiveData.value = stateLiveData.value?.copy(showPicker = false)
                            },
                            onRetry = {
                                typesLoader.retry()
                            },
                            onDismiss = {
                                stateLiveData.value = stateLiveData.value?.copy(showPicker = false)
                            },
                            onSearch = { query, temp ->
                                typesLoader.search(query, temp)
                            }
                        )
                    }
                }
            }
        }
    }

    // endregion

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        backCallback.isEnabled = true
        fromOnboarding = requireArguments().getBoolean("fromOnboarding", false)

        // Turns snapping off and allows flinging down for the header collapse. The behavior may be
        // null, and in that case the pull listener below is never bound.
        val behavior = findContentBarScrollBehavior(binding.scrollContent)
        behavior?.snapEnabled = false
        behavior?.allowFlingDown = true

        // Inserts a share icon with the id appTopBarShare ahead of the bar's existing icons. The
        // share branch of onClick matches that id.
        binding.appTopBar.prependIconButton(
            BaseR.id.appTopBarShare,
            BaseR.drawable.ic_share_to,
            FragmentUtils.getColor(this, BaseR.color.gray_02)
        )

        binding.planetBgView.enablePlanetMode = AppUtils.isDarkMode(requireContext())

        // The switcher stays GONE until filter data arrives with a translation for the first
        // filter. Its translate_action id is matched in onClick.
        val translationSwitcher = TranslationSwitcher(requireContext()).apply {
            style.value = TranslationStyle(
                Color(FragmentUtils.getColor(this@PersonalityFragment, BaseR.color.gray_01)),
                Color(FragmentUtils.getColor(this@PersonalityFragment, BaseR.color.content_bg)),
                Color(FragmentUtils.getColor(this@PersonalityFragment, BaseR.color.pbdgreen_04)),
            )
        }
        translationSwitcher.id = BaseR.id.translate_action
        translationSwitcher.visibility = View.GONE

        binding.tvType.setOnClickListener(this)
        setupCompose()

        binding.appTopBar.prependActionView(translationSwitcher)

        // The collapsed title starts fully transparent and fades in through the pull listener as
        // the header collapses.
        val titleView = binding.appTopBar.createTitleView(
            "",
            FragmentUtils.getColor(this, BaseR.color.gray_02)
        ).apply {
            alpha = 0F
        }

        binding.appTopBar.attachWithOffset(binding.barContent)
        binding.appTopBar.setClickListener(this)
        // Runs once, before the first draw, after the top bar has been measured. The planet
        // background starts 146dp below the bar's height. The result list gets the root's height
        // minus the bar's height, so a 2000px root with a 150px bar gives a 1850px list.
        OneShotPreDrawListener.add(binding.appTopBar) {
            val headerViewHeight = binding.appTopBar.measuredHeight

            binding.planetBgView.topOffset =
                (headerViewHeight + DpConverter.dp(146)).toFloat()

            binding.rvResults.updateLayoutParams {
                height =
                    binding.root.measuredHeight - binding.appTopBar.measuredHeight
            }
        }

        wallAdapter.callback = this

        val translationY = DpConverter.dpToPx(20, context)
        val range = DpConverter.dpToPxFloat(58, context)

        // p is the part of the collapse range that the 58dp range covers. a falls from 1 at
        // percent 0 to 0 at percent p and stays 0 beyond it. For example, with range 174px and
        // collapseRange 348px, p is 0.5. At percent 0.25, a is 0.5, so the type label and online
        // users are half transparent and the title is half visible. The bar content moves down by
        // 20dp times percent.
        behavior?.bindPullListener(lifecycle) { percent ->
            val p = range / abs(behavior.collapseRange).toFloat()
            val a = (p - percent).coerceAtLeast(0f) / p
            binding.tvType.alpha = a
            binding.onlineUsersView.alpha = a
            binding.barContent.translationY =
                translationY * percent
            titleView.alpha = 1f - a
        }

        // The header label and the collapsed title show the name argument until the card loads.
        binding.tvType.text = getString(WordingR.string.plant_x, nameArg)

        titleView.text = getString(WordingR.string.plant_x, nameArg)

        Track.planetView()

        binding.barContent.doOnLayout {
            binding.scrollContent.requestLayout()
        }

        // The "id" argument is required, and this line throws if it is missing. The calls below
        // read viewModel.personalityId() after this load.
        viewModel.load(requireArguments().getString("id")!!)

        val onlineUserViewModel = getViewModel(OnlineUserInterestViewModel::class.java) as OnlineUserInterestViewModel
        // The caption is built from the name argument, or from an empty string when there is none.
        onlineUserViewModel.loadSummary(
            OnlineSource.Personality,
            viewModel.personalityId(),
            getString(WordingR.string.online_interest_they_are_x, nameArg ?: "")
        )

        // "See more" opens details with the caption currently held in summaryFlow and logs an
        // analytics event.
        binding.onlineUsersView.onRequestSeeMore = {
            onlineUserViewModel.openDetails(
                requireContext(),
                OnlineSource.Personality,
                viewModel.personalityId(),
                onlineUserViewModel.summaryFlow.value.caption
            )

            Analytics2.logEvent("planetFriendsClick")
        }
        // Users without an id are ignored.
        binding.onlineUsersView.onRequestViewUser = {
            it.id?.let { id -> Router.toUser(id) }
        }
        // collectLatest drops an update still in progress when a newer summary arrives. Each
        // summary replaces the view's whole state.
        launchInLifecycle {
            onlineUserViewModel.summaryFlow.collectLatest { users ->
                binding.onlineUsersView.updateState {
                    users
                }
            }
        }

        // Page-level retry reloads whatever personalityId() returns at the time of the tap.
        binding.stateLayout.setOnErrorRetryClick {
            viewModel.load(viewModel.personalityId())
        }

        // Registers barContent and scrollContent as stateLayout's state views. The card status
        // collected below drives this layout.
        binding.stateLayout.addStateViews(
            binding.barContent,
            binding.scrollContent
        )

        // Only the last selected filter goes to the view model, as its source and id, and both are
        // null when nothing is selected. The list then scrolls to the top and the wall reloads
        // from the first page with requestLoad(true).
        binding.filtersView.onFilterChanged = {
            val filterItem = it.lastOrNull()

            binding.rvResults.scrollToPosition(0)

            viewModel.applyFilter(filterItem?.source, filterItem?.id)

            wallAdapter.requestLoad(true)
        }

        // List-level retry restarts paging with the reset flag, while the footer's retry below
        // calls requestLoad() without it.
        binding.listStateLayout.setOnErrorRetryClick {
            wallAdapter.requestLoad(true)
        }

        // A footer appended after the wall. It shows the load state only while the wall has items.
        // When the wall is empty, listStateLayout shows the state instead.
        val loadStatusView = LoadStatusView(requireContext(), mimHeightDP = 100).apply {
            onErrorRetryClick = {
                wallAdapter.requestLoad()
            }
        }
        // The list starts linear, and setGridLayout(false) also turns ads on.
        setGridLayout(false)

        // Wraps the wall in paging. The trailing lambda supplies the page flow for the current
        // personality id. In resultCollect, a positive count clears listStateLayout to NONE, and
        // otherwise it shows the result's load state. A reset result scrolls the list back to the
        // top.
        val adapter = wallAdapter.configureLoadMore(
            lifecycle,
            7,
            autoFillResult = false,
            needFooterEnd = false,
            needLoadingUI = false,
            resultCollect = { count, it ->
                binding.listStateLayout.setState(if (count > 0) LoadState.NONE else it.loadState)
                if (it.reset) {
                    binding.rvResults.scrollToPosition(0)
                }

                if (wallAdapter.itemCount > 0) {
                    loadStatusView.showState(it.loadState)
                } else {
                    loadStatusView.showState(LoadState.NONE)
                }
            }
        ) {
            viewModel.pageFlow(viewModel.personalityId())
        }
        // The combined adapter goes on the RecyclerView, with the footer view placed after the
        // wall's items.
        adapter.addAdapter(
            CustomViewAdapter(content = { loadStatusView })
        )
        binding.rvResults.adapter = adapter

        // Replaces all wall items whenever the profiles state carries non-null data, and null data
        // leaves the wall as it is. Updates that arrive after the lifecycle reaches DESTROYED are
        // skipped.
        launchInLifecycle {
            viewModel.profilesState()
                .onEach { state ->
                    if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                        return@onEach
                    }
                    val list = state.data as List<ResultItem>?
                    if (list != null) {
                        wallAdapter.replaceAll(list)
                    }
                }
                .logErrors()
                .collect()
        }

        currentTitle = nameArg

        // Card status drives the page-level state layout. When the card carries a personality, its
        // title replaces the header label, the collapsed title and currentTitle.
        launchInLifecycle {
            viewModel.cardState()
                .onEach { state ->
                    if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                        return@onEach
                    }
                    binding.stateLayout.setState(state.status)
                    (state.data as PlanetCardData?)?.personality?.let { personality ->
                        binding.tvType.text = getString(WordingR.string.plant_x, personality.title)
                        currentTitle = personality.title
                        titleView.text = binding.tvType.text
                    }
                }
                .logErrors()
                .collect()
        }

        // pid and cid come from the arguments and preselect filters each time filter data arrives.
        // A missing selection index is passed as -1.
        val pid = requireArguments().getString("pid")
        val cid = requireArguments().getString("cid")

        launchInLifecycle {
            viewModel.filterState()
                .onEach { state ->
                    if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                        return@onEach
                    }
                    val filtersData = state.data as FiltersData?
                    if (filtersData != null) {
                        binding.filtersView.selectFilters(
                            filtersData.filters ?: emptyList(),
                            pid,
                            cid,
                            filtersData.selection ?: -1
                        )
                        // The switcher's visible flag mirrors the global local-i18n setting.
                        translationSwitcher.visible.value = I18nUtil.isLocalI18nEnabled()
                        // The switcher is shown only when the first filter has a translation
                        val translation = (filtersData.filters?.firstOrNull() as? PersonalityViewModel.FilterOption)
                            ?.filter
                            ?.i18n
                            ?.getTranslation()
                        translationSwitcher.visibility =
                            if (translation.isNullOrEmpty()) View.GONE else View.VISIBLE
                    }
                }
                .logErrors()
                .collect()
        }

        // Read last in onViewCreated and used only in onDestroy.
        fromTag = requireArguments().getBoolean("tag")
    }

    /**
     * Returns early only when the list is already a grid and a grid is requested. Asking for
     * linear always installs a new LinearLayoutManager. Ads are enabled only in linear mode.
     */
    private fun setGridLayout(isGrid: Boolean) {
        if (binding.rvResults.layoutManager is GridLayoutManager && isGrid) {
            return
        }

        if (isGrid) {
            binding.rvResults.layoutManager = GridLayoutManager(
                requireContext(),
                2,
                GridLayoutManager.VERTICAL,
                false
            ).apply {
                spanSizeLookup =
                    object : GridLayoutManager.SpanSizeLookup() {
                        // Only profile items share a row; the first row and other items take the full width
                        override fun getSpanSize(position: Int): Int {
                            // Each grid position is checked against the wall item one index
                            // earlier. Position 0, sections and any other non-profile item span
                            // both columns, so only adjacent ProfileItems pair up in a row.
                            val item = wallAdapter.getItemAt(position - 1)
                            return if (position == 0) 2 else if (item is SectionItem) 2 else if (item is ProfileItem) 1 else 2
                        }
                    }
            }
        } else {
            binding.rvResults.layoutManager = LinearLayoutManager(requireContext())
        }

        wallAdapter.setAdsEnabled(!isGrid)
    }

    /**
     * Dispatches on the clicked view's id. A null view or an unknown id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            BaseR.id.nav_back -> {
                activity?.onBackPressed()
            }
            BaseR.id.appTopBarShare -> {
                // personalityId in the link takes the first selected filter's id. category takes
                // the last selected filter's id unless that filter equals the first one. With only
                // filter A selected, category is null, and with A then B it is B's id.
                val filters = binding.filtersView.currentSelectedFilters

                Analytics2.logEvent("planetShare")
                ShareToSheet.show(
                    parentFragmentManager,
                    title = getString(WordingR.string.share_resource_title, binding.tvType.text),
                    url = ShareLinks.buildPersonalityLink(
                        personality = viewModel.personalityId(),
                        personalityId = filters.firstOrNull()?.id,
                        category = filters.lastOrNull().let {
                            if (it == filters.firstOrNull()) {
                                null
                            } else {
                                it
                            }
                        }?.id
                    ),
                    sticker = PersonalityIGStickerState(
                        name = getString(WordingR.string.share_personality_desc, currentTitle ?: ""),
                        covers = (viewModel.profilesState().value.data as List<ResultItem>?)?.take(4)
                            ?.mapNotNull {
                                if (it is Profile) {
                                    CoverName(
                                        imageModel = it.coverUrl() ?: "",
                                        mbti = it.i18n?.getTranslationIfEnabled() ?: it.name
                                    )
                                } else {
                                    null
                                }
                            }?.let {
                                ArrayList(
                                    it
                                )
                            } ?: arrayListOf()
                    ),
                    scene = "Personality"
                )
            }
            // Toggles the switcher, then sends its visible value to the view model. The wall's
            // localization is refreshed from the global local-i18n setting, and the filters view
            // is refreshed too.
            BaseR.id.translate_action -> {
                (v as TranslationSwitcher).apply {
                    toggleVisible()

                    viewModel.setTranslate(visible.value)
                    wallAdapter.setLocalized(I18nUtil.isLocalI18nEnabled())
                    binding.filtersView.refresh()
                }
            }
            // Opens the type picker through the Compose content observing stateLiveData.
            R.id.tvType -> {
                stateLiveData.value = stateLiveData.value?.copy(showPicker = true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        if (!fromOnboarding && fromTag) {
            EventBus.post(
                InAppRateSheet.ShowInAppRateEvent(
                    fromScene = "Personality"
                )
            )
        }
    }

    /**
     * Only taps on an item's profile layout open a profile. The position is looked up in
     * wallAdapter, and entries that are not ProfileItems are ignored.
     */
    override fun onItemClick(
        adapter: BaseAdapter<*>,
        view: View,
        position: Int
    ) {
        when (view.id) {
            ProfileBaseR.id.layoutItemProfile -> {
                (wallAdapter.getItemAt(position) as? ProfileItem)?.let {
                    Router.toProfile(it.id())
                }
            }
        }
    }

    /**
     * Back finishes the hosting activity rather than popping this fragment.
     */
    override fun onBackPressed() {
        activity?.finish()
    }
}
