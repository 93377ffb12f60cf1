/*
 * Shows one collection screen in one of three modes, picked from the fragment arguments. With no
 * "tag", it loads a regular collection by "id" and lists its items. With the PROFILE or
 * SUBCATEGORY tag, it loads the default collection of the user given by "uid". Metadata arrives
 * through collectionMetaData; the first non-null result with an author makes bindCollection create
 * the single adapter for that mode, wire its load-more footer to listStateLayout and start
 * collecting that mode's list flow. Menus, sort filters, retries and EventBus events all read the
 * latest metadata result and whichever adapter exists.
 */
package pdb.app.collections

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.isActive
import pdb.app.base.R as BaseR
import pdb.app.base.common.SortFilterInfo
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.ui.BaseAdapter
import app.base.ui.popup.MenuPopup
import pdb.app.base.wigets.StateLayout
import pdb.app.collections.databinding.FragmentCollectionDetailBinding
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.UserContext
import pdb.app.common.collections.CreateCollectionSheet
import pdb.app.profilebase.ProfileAdapter
import pdb.app.profilebase.ProfileListsAdapter
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.repo.collections.CollectionInfo
import pdb.app.repo.collections.CollectionItem
import pdb.app.repo.profile.ProfileItem
import pdb.app.profilebase.R as ProfileBaseR
import pdb.app.wording.R as WordingR
import unnamed.AppAlertDialog
import unnamed.AppLogger
import unnamed.CollectionUpdated
import unnamed.CountFormatter
import unnamed.DateFormatter
import unnamed.EventBus
import unnamed.CollectionSaved
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.PostCommentCountBusEvent
import unnamed.ShareLinks
import unnamed.StateLayoutBinder
import unnamed.launchInLifecycle
import unnamed.SubcategoryItem
import unnamed.UserSettingPage
import unnamed.ViewBindingProperty
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.dpToPx
import unnamed.enableBarBehavior
import unnamed.findScrollBehavior
import unnamed.getColorCompat
import unnamed.isSaved
import unnamed.resolveColor
import unnamed.setBarOffset
import unnamed.setTextAndVisibility
import pdb.app.base.common.CategoryFilter.Companion.sortKey
import unnamed.sortKeyOf

/**
 * The view model is supplied through the base class constructor. The fragment acts as its own
 * click listener for views and list items, and item callbacks are dispatched in onItemClick by
 * adapter type.
 */
class CollectionDetailFragment : BaseUserNoStateFragment<CollectionDetailViewModel>(
    R.layout.fragment_collection_detail,
    CollectionDetailViewModel::class.java
), View.OnClickListener, OnItemClickListener {

    // When the root is a StateLayout, bind to its content view instead
    private val binding: FragmentCollectionDetailBinding by ViewBindingProperty { fragment: Fragment ->
        val view = fragment.requireView()
        if (view is StateLayout) {
            FragmentCollectionDetailBinding.bind(view.findContentView())
        } else {
            FragmentCollectionDetailBinding.bind(fragment.requireView())
        }
    }

    /**
     * At most one of these three adapters is created, by bindCollection, depending on the mode.
     * The others stay null, so calls made through them with ?. do nothing.
     */
    private var profileAdapter: ProfileAdapter? = null
    private var profileListsAdapter: ProfileListsAdapter? = null
    private var collectionItemAdapter: CollectionItemAdapter? = null

    /**
     * Lazy, so arguments are read only on first use. requireNotNull throws if "id" is missing,
     * even in tag mode, where id is still used for retries, event matching and removals.
     */
    private val idArgument = lazy { requireNotNull(requireArguments().getString("id")) }
    /**
     * A null or empty tag selects regular collection mode. Any non-empty value must equal a
     * UserSettingPage text, or onViewCreated finishes the activity.
     */
    private val tagArgument = lazy { requireArguments().getString("tag") }

    private val id get() = idArgument.value
    private val collectionTag get() = tagArgument.value

    /**
     * The view is nullable, so the id is read safely. The branch for appTopBarMore can then use
     * view!! because a non-null id came from a non-null view.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            BaseR.id.nav_back -> {
                requireActivity().finish()
            }

            BaseR.id.appTopBarMore -> {
                showCollectionMenu(view!!)
            }

            R.id.ivLike, R.id.tvLike -> {
                viewModel.toggleLike(id)
            }

            R.id.ivCover, R.id.tvUsername -> {
                // Uses the last emitted metadata. Before it loads, or when it has no author ID,
                // the click does nothing.
                viewModel.collectionMetaData.value.result?.authorID()?.let {
                    Router.toUser(it)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        collectionItemAdapter?.resetFooter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The pull listener fades the bar content as the scroller is pulled: a callback value of
        // 0.25 gives an alpha of 0.75, and 0 leaves it fully opaque.
        binding.barContent.setBarOffset()
        binding.contentScroller.findScrollBehavior()?.bindPullListener(viewLifecycleOwner.lifecycle) {
            binding.barContent.alpha = 1f - it
        }
        binding.appTopBar.setClickListener(this)

        binding.ivCover.clipToRoundedOutlineDp(-1)

        // Registers both views with the outer state layout, whose state is driven by
        // collectionMetaData in the collector below.
        binding.stateLayout.addStateViews(binding.barContent, binding.contentScroller)
        binding.rvCollectionItems.run {
            layoutManager = LinearLayoutManager(requireContext())
        }

        binding.appTopBar.attachBelowBar(binding.tvFolderName, 12)

        // The list area gets a fixed height of the root height minus the top bar height. For
        // example, a 2000 px root and a 150 px bar give 1850. This height is valid only after
        // measurement, so it is applied at once if barContent is already laid out, and otherwise
        // on its next layout change.
        if (binding.barContent.isLaidOut && !binding.barContent.isLayoutRequested) {
            binding.contentScroller.requestLayout()
            val layoutParams = binding.listStateLayout.layoutParams
            layoutParams.height = binding.root.measuredHeight - binding.appTopBar.measuredHeight
            binding.listStateLayout.layoutParams = layoutParams
        } else {
            binding.barContent.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removes itself first so the height is set only once, not on every later
                    // layout pass.
                    v.removeOnLayoutChangeListener(this)
                    binding.contentScroller.requestLayout()
                    val layoutParams = binding.listStateLayout.layoutParams
                    layoutParams.height = binding.root.measuredHeight - binding.appTopBar.measuredHeight
                    binding.listStateLayout.layoutParams = layoutParams
                }
            })
        }
        binding.ivLike.setOnClickListener(this)
        binding.tvLike.setOnClickListener(this)

        binding.tvUsername.setOnClickListener(this)
        binding.ivCover.setOnClickListener(this)

        // Runs once before the next draw, when the root and bar have been measured. The cast
        // assumes the RecyclerView sits in a FrameLayout and throws otherwise.
        OneShotPreDrawListener.add(binding.rvCollectionItems) {
            binding.rvCollectionItems.layoutParams = binding.rvCollectionItems.layoutParams.apply {
                (this as FrameLayout.LayoutParams).height =
                    binding.root.measuredHeight - binding.appTopBar.measuredHeight
            }
        }

        // Regular mode gets the overflow menu (share, and edit and delete for the owner) and loads
        // metadata by id. Tag mode hides the author and like views, which the metadata collector
        // may show again for likes.
        if (collectionTag.isNullOrEmpty()) {
            binding.appTopBar.prependIconButton(
                BaseR.id.appTopBarMore,
                BaseR.drawable.ic_more,
                resolveColor(BaseR.color.gray_02)
            )

            viewModel.loadCollectionMeta(id)
        } else {
            binding.tvUsername.isVisible = false
            binding.ivCover.isVisible = false
            binding.ivLike.isVisible = false
            binding.tvLike.isVisible = false
            binding.tvLikes.isVisible = false
            binding.tvLikeCount.isVisible = false

            // Tag mode needs a user ID. Without one, it logs, finishes the activity and returns
            // before any retry handler, filter callback or collector is installed.
            val userId = requireArguments().getString("uid")
            if (userId.isNullOrEmpty()) {
                AppLogger.log("Base", "Collection userId isNullOrEmpty for $collectionTag")
                activity?.finish()
                return
            }
            when (collectionTag) {
                UserSettingPage.SUBCATEGORY.text -> {
                    // The subcategory filter ids are passed as given. When one is clicked, its
                    // id() goes to setSortType through onSortFilterClick.
                    binding.sortFilterView.setFilters(
                        listOf(
                            SortFilterInfo(
                                getString(WordingR.string.common_all),
                                201
                            ),
                            SortFilterInfo(
                                getString(WordingR.string.common_people),
                                203
                            ),
                            SortFilterInfo(
                                getString(WordingR.string.common_characters),
                                202
                            ),
                            SortFilterInfo(
                                getString(WordingR.string.common_others),
                                204
                            ),
                        )
                    )
                    // Left-aligns the subcategory filters. The profile filter built in
                    // bindCollection uses Gravity.END instead.
                    binding.sortFilterView.updateLayoutParams<FrameLayout.LayoutParams> {
                        gravity = Gravity.START
                    }
                    showSortFilter()

                    viewModel.loadDefaultCollection(
                        userId,
                        requireContext(),
                        UserSettingPage.SUBCATEGORY
                    )
                }

                UserSettingPage.PROFILE.text -> {
                    viewModel.loadDefaultCollection(
                        userId,
                        requireContext(),
                        UserSettingPage.PROFILE
                    )
                }

                else -> {
                    // An unrecognized tag ends the screen after an error toast. The return keeps
                    // the handlers below from being installed for it.
                    val string = getString(WordingR.string.common_resource_not_found)
                    AppToast.showErrorMessage(string)
                    requireActivity().finish()
                    return
                }
            }
        }
        // The retry repeats the same load the mode used at start. Unknown tags already returned
        // above, so only the two known tags can reach the inner when.
        binding.stateLayout.setOnErrorRetryClick {
            when {
                collectionTag.isNullOrEmpty() -> {
                    viewModel.loadCollectionMeta(id)
                }

                else -> {
                    val userId = requireArguments().getString("uid")
                    if (userId.isNullOrEmpty()) {
                        AppLogger.log("Base", "Collection userId isNullOrEmpty for $collectionTag")
                        activity?.finish()
                        return@setOnErrorRetryClick
                    }
                    when (collectionTag) {
                        UserSettingPage.PROFILE.text -> {
                            viewModel.loadDefaultCollection(
                                userId,
                                requireContext(),
                                UserSettingPage.PROFILE
                            )
                        }

                        UserSettingPage.SUBCATEGORY.text -> {
                            viewModel.loadDefaultCollection(
                                userId,
                                requireContext(),
                                UserSettingPage.SUBCATEGORY
                            )
                        }
                    }
                }
            }
        }

        // The list retry resets only the adapter of the current mode. Before bindCollection has
        // created it, the retry does nothing.
        binding.listStateLayout.setOnErrorRetryClick {
            when {
                collectionTag.isNullOrEmpty() -> collectionItemAdapter?.reset(true)
                collectionTag == UserSettingPage.PROFILE.text -> profileAdapter?.reset(true)
                collectionTag == UserSettingPage.SUBCATEGORY.text -> profileListsAdapter?.reset(true)
            }
        }

        // Returning true consumes the main sort click. That happens only when the loaded
        // collection isSaved, and then a warning toast is shown instead. With no metadata yet, it
        // returns false and lets the click through.
        binding.sortFilterView.mainSortClickInterceptor = intercept@{
            val info = viewModel.collectionMetaData.value.result ?: return@intercept false
            if (info.isSaved) {
                AppToast.newBuilder().setStyle(BaseR.drawable.ic_warning)
                    .setContentAndSubtitle(
                        getString(WordingR.string.collection_too_full_to_sort_title),
                        getString(WordingR.string.collection_too_full_to_sort_content),
                    ).showIfAllowed()
                return@intercept true
            }
            false
        }

        // Sort changes are ignored until metadata has loaded. Regular collection mode has no
        // branch here, so its filter clicks change nothing. In both tag modes, the new sort is
        // stored in the view model before retryLoad, so the reload uses it.
        binding.sortFilterView.onSortFilterClick = setOnSortFilterClick@{
            when {
                viewModel.collectionMetaData.value.result == null -> return@setOnSortFilterClick
                collectionTag == UserSettingPage.PROFILE.text -> {
                    viewModel.setSort(sortKey(it))
                    profileAdapter?.retryLoad()
                }

                collectionTag == UserSettingPage.SUBCATEGORY.text -> {
                    viewModel.setSortType(it.id())
                    profileListsAdapter?.retryLoad()
                }
            }
        }

        // Every emission sets the outer state. bindCollection runs before the null check, but it
        // builds the adapter only once, because it returns early after rvCollectionItems has an
        // adapter.
        launchInLifecycle {
            viewModel.collectionMetaData.collect {
                binding.stateLayout.setState(it.state)
                val info = it.result
                if (info != null) bindCollection(info)

                if (info == null) return@collect

                binding.tvItem.isVisible = true
                binding.tvFolderName.text = info.name()
                binding.tvDesc.setTextAndVisibility(info.desc())
                binding.tvLastUpdate.text =
                    getString(
                        WordingR.string.comment_last_update_x,
                        DateFormatter.formatTime(requireContext(), info.updateTimeMillis())
                    )
                binding.tvItemCount.text = CountFormatter.format(info.itemCount())
                val likeCount = info.likedCount()
                // The like count views are shown only when a count is present. A later emission
                // with a null count does not hide them again.
                if (likeCount != null) {
                    binding.tvLikes.isVisible = true
                    binding.tvLikeCount.isVisible = true
                    binding.tvLikeCount.text = CountFormatter.format(likeCount)
                }
                val isCurrentUser = UserContext.isCurrentUser(info.authorID())
                // The like toggle appears only for collections the current user did not write and
                // only when isLiked is known. With showLike true, isLiked() == true decides
                // between the filled star and the stroke star.
                val showLike = !isCurrentUser && info.isLiked() != null
                binding.tvLike.isVisible = showLike
                binding.ivLike.isVisible = showLike
                if (showLike) {
                    val isLiked = info.isLiked() == true
                    binding.tvLike.setText(
                        if (isLiked) WordingR.string.common_liked else WordingR.string.common_like
                    )
                    binding.ivLike.setImageResource(
                        if (isLiked) BaseR.drawable.ic_star_filled else BaseR.drawable.ic_star_stroke
                    )
                }

                // Only regular mode shows the author row. Tag mode hid it in onViewCreated and
                // never reveals it here.
                if (collectionTag.isNullOrEmpty() && info.authorID() != null) {
                    binding.tvUsername.isVisible = true
                    binding.ivCover.isVisible = true
                    binding.tvUsername.text = info.authorName()
                    placeholderRequest.load(info.authorCover()).into(binding.ivCover)
                }
            }
        }
        launchInLifecycle {
            viewModel.loadingData.collect {
                // Skips emissions once the collecting coroutine is cancelled, so no dialog or
                // finish runs for a dead view.
                if (!isActive) return@collect
                // LOADING shows a blocking dialog with the deleting text. SUCCESS finishes the
                // activity. Every state other than LOADING dismisses the dialog.
                if (it == LoadState.LOADING) {
                    showBlockAlert(getString(WordingR.string.common_deleting))
                } else {
                    if (it == LoadState.SUCCESS) {
                        activity?.finish()
                    }
                    resetLoadingDialog()
                }
            }
        }
        launchInLifecycle {
            EventBus.watch { event ->
                when (event) {
                    is CollectionUpdated -> {
                        // Only updates for this collection's id apply. The new title and
                        // description go both to the visible texts and to the view model.
                        if (event.id == id) {
                            binding.tvFolderName.text = event.title
                            binding.tvDesc.text = event.description
                            viewModel.updateCollectionInfo(event.title, event.description)
                        }
                    }

                    is CollectionSaved -> {
                        // Only removals (an item taken out of a folder, as the folder picker posts
                        // them) are passed on, together with the visible range of whichever single
                        // adapter this mode created. The event is dropped if no adapter exists yet.
                        if (!event.isSaved) {
                            // The elvis chain picks the first non-null adapter, which is the only
                            // one the mode created.
                            val visibleRange =
                                (profileAdapter ?: profileListsAdapter ?: collectionItemAdapter)
                                    ?.getVisibleRange()
                            visibleRange?.let {
                                viewModel.onItemsRemoved(event, it)
                            }
                        }
                    }

                    is PostCommentCountBusEvent -> {
                        // Comment counts are pushed only to the regular collection adapter. In tag
                        // modes it is null and the event is ignored.
                        collectionItemAdapter?.updateCommentCount(event)
                    }
                }
            }
        }
    }

    /**
     * Builds the list for the current mode on the first metadata that has an author ID, and does
     * nothing on later calls because the adapter is already set. Without an author ID it returns
     * at once, so no list is built until a result with an author arrives.
     */
    private fun bindCollection(info: CollectionInfo) {
        val authorID = info.authorID() ?: return
        if (binding.rvCollectionItems.adapter == null) {
            // Profile filters are set only once (hasFilters guards repeats). A saved collection
            // gets a single fixed filter, id 238, and the sort is set to sortKeyOf(238) to match
            // it. Otherwise it gets one parent entry with seven child sort options, selectionMode
            // 1, aligned to the end.
            if (collectionTag == UserSettingPage.PROFILE.text && !binding.sortFilterView.hasFilters) {
                binding.sortFilterView.setFilters(
                    if (info.isSaved) {
                        viewModel.setSort(sortKeyOf(238))
                        profileAdapter?.reset(true)
                        listOf(
                            SortFilterInfo(
                                name = getString(WordingR.string.common_just_saved),
                                id = 238,
                                iconRes = BaseR.drawable.ic_sort_filter,
                                iconPadding = 0,
                                textColor = requireContext().getColorCompat(BaseR.color.gray_03),
                                iconColor = requireContext().getColorCompat(BaseR.color.bg_03)
                            ),
                        )
                    } else {
                        listOf(
                            SortFilterInfo(
                                name = getString(
                                    WordingR.string.common_just_saved
                                ),
                                id = 230,
                                children = listOf(
                                    SortFilterInfo(
                                        getString(WordingR.string.common_recently_analyzed),
                                        237
                                    ),
                                    SortFilterInfo(
                                        getString(WordingR.string.common_just_saved),
                                        238
                                    ),
                                    SortFilterInfo(
                                        getString(WordingR.string.common_most_saved),
                                        236
                                    ),
                                    SortFilterInfo(
                                        getString(WordingR.string.common_most_analyses),
                                        235
                                    ),
                                    SortFilterInfo(
                                        getString(WordingR.string.common_most_4_letter_votes),
                                        231
                                    ),
                                    SortFilterInfo(
                                        getString(WordingR.string.common_most_enneatype_votes),
                                        232
                                    ),
                                    SortFilterInfo(
                                        getString(WordingR.string.common_recently_typed),
                                        239
                                    )
                                ),
                                selectionMode = 1,
                                iconRes = BaseR.drawable.ic_sort_filter,
                                iconPadding = 0,
                                textColor = requireContext().getColorCompat(BaseR.color.gray_03),
                                iconColor = requireContext().getColorCompat(BaseR.color.bg_03),
                                gravity = Gravity.END
                            ),
                        )
                    }
                )
                showSortFilter()
            }
            // In regular mode the owner sees no like views, and the adapter gets showMore only for
            // the owner, which enables the per-item menu.
            if (collectionTag.isNullOrEmpty()) {
                val isProfile = UserContext.isCurrentUser(authorID)
                binding.ivLike.isVisible = !isProfile
                binding.tvLike.isVisible = !isProfile
                binding.tvUsername.isVisible = true
                binding.ivCover.isVisible = true
                binding.tvLikes.isVisible = !isProfile
                binding.tvLikeCount.isGone = isProfile
                val adapter =
                    CollectionItemAdapter(showMore = UserContext.isCurrentUser(info.authorID())).apply {
                        callback = this@CollectionDetailFragment
                    }
                collectionItemAdapter = adapter
                // The adapter is wrapped with load-more. Footer states are reported to
                // listStateLayout, and each page is requested through fetchCollectionItems(id).
                // Results arrive through the itemData collector below, not through the load
                // callback.
                binding.rvCollectionItems.adapter = adapter.withLoadMore(
                    lifecycle,
                    showNoMore = false,
                    autoFillResult = false,
                    stateCallback = StateLayoutBinder.createFooter(binding.listStateLayout),
                    loadMoreLoad = {
                        viewModel.fetchCollectionItems(id)
                    }
                )
                // Started once with the adapter. Each non-null result replaces the list contents
                // through a diff.
                launchInLifecycle {
                    viewModel.itemData.collect {
                        it.result?.let { data ->
                            adapter.refreshWithDiff(data)
                        }
                    }
                }
            } else if (collectionTag == UserSettingPage.PROFILE.text) {
                profileAdapter = ProfileAdapter().apply {
                    callback = this@CollectionDetailFragment
                }
                binding.rvCollectionItems.adapter = profileAdapter!!.withLoadMore(
                    lifecycle,
                    showNoMore = false,
                    autoFillResult = false,
                    stateCallback = StateLayoutBinder.createFooter(binding.listStateLayout) {
                        // When a footer state has reset set, the list jumps to the top so a
                        // re-sorted or reloaded list starts at its first item.
                        if (it.reset) binding.rvCollectionItems.scrollToPosition(0)
                    },
                    loadMoreLoad = {
                        viewModel.fetchProfiles(authorID)
                    }
                )
                launchInLifecycle {
                    viewModel.profileData.collect {
                        it.result?.let { data ->
                            profileAdapter!!.refreshWithDiff(data)
                        }
                    }
                }
            } else if (collectionTag == UserSettingPage.SUBCATEGORY.text) {
                profileListsAdapter = ProfileListsAdapter().apply {
                    callback = this@CollectionDetailFragment
                }
                binding.rvCollectionItems.adapter = profileListsAdapter!!.withLoadMore(
                    lifecycle,
                    showNoMore = false,
                    autoFillResult = false,
                    stateCallback = StateLayoutBinder.createFooter(binding.listStateLayout) {
                        if (it.reset) binding.rvCollectionItems.scrollToPosition(0)
                    },
                    loadMoreLoad = {
                        viewModel.fetchSubcategories(authorID)
                    }
                )
                // Mirrors the profile collector. Each non-null subcategoryData result is diffed
                // into the subcategory adapter.
                launchInLifecycle {
                    viewModel.subcategoryData.collect {
                        it.result?.let { data ->
                            profileListsAdapter!!.refreshWithDiff(data)
                        }
                    }
                }
            }
            // Enabled once, at the same time the adapter is first attached.
            binding.barContent.enableBarBehavior(lifecycle)
        }
    }

    /**
     * Dispatches by adapter type. Regular collection items react only to the menu icons and the
     * removed-resource label. Profile and subcategory rows open their target by ID, and rows that
     * are not of the expected item type are ignored.
     */
    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        if (adapter is CollectionItemAdapter) {
            val item = (collectionItemAdapter ?: return).getItem(position)
            when (view.id) {
                ProfileBaseR.id.ivMore,
                ProfileBaseR.id.ivProfileMore,
                ProfileBaseR.id.ivSubcategoryMore,
                ProfileBaseR.id.ivFeedMore -> {
                    showItemMenu(view, item, position)
                }

                // Tapping the removed-resource label removes the item at once, with no confirm
                // dialog, unlike the menu path.
                R.id.tvResourceRemoved -> {
                    viewModel.removeItem(id, item.id, position)
                }
            }
        } else if (adapter is ProfileAdapter) {
            (profileAdapter?.getItem(position) as? ProfileItem)?.id()?.let {
                Router.toProfile(it)
            }
        } else if (adapter is ProfileListsAdapter) {
            (profileListsAdapter?.getItem(position) as? SubcategoryItem)?.id()?.let {
                Router.toSubcategory(it)
            }
        }
    }

    private fun showItemMenu(
        view: View,
        item: CollectionItem,
        position: Int
    ) {
        // A view stored in the clicked view's tag, if any, becomes the popup anchor.
        val ivMenuBg = view.tag as? View
        val anchor = ivMenuBg ?: view
        val popup = MenuPopup(view.context)
            .showMenuItems(
                arrayOf(
                    MenuPopup.MenuItem(
                        R.id.removeFromCollection,
                        getString(WordingR.string.common_remove),
                        BaseR.drawable.ic_remove_save,
                        resolveColor(BaseR.color.gray_01)
                    ),
                ),
                listener = View.OnClickListener {
                    showRemoveConfirm(view, item, position, it)
                }
            )
        if (anchor != view) {
            // With a separate anchor, the popup is shifted left by dp(-16) and vertically by the
            // anchor's negative height plus dp(36). For example, if the anchor is 120 px tall and
            // dp(36) yields 108, the y offset is -12.
            popup.showAnchored(anchor, dp(-16), -anchor.measuredHeight + dp(36))
        } else {
            popup.showAnchored(anchor)
        }
    }

    private fun showRemoveConfirm(
        view: View,
        item: CollectionItem,
        position: Int,
        clicked: View
    ) {
        // Reacts only to the remove entry, then asks for confirmation. The dialog callback
        // receives the clicked action view.
        when (clicked.id) {
            R.id.removeFromCollection -> {
                AppAlertDialog(
                    view.context,
                    getString(WordingR.string.collection_remove_item_confirm_title),
                    getString(WordingR.string.collection_remove_item_confirm_content)
                ) {
                    onRemoveConfirmed(item, position, it)
                }
                    .addActionsArray(
                        arrayOf(
                            AppAlertDialog.AlertAction(
                                id = BaseR.id.common_cancel,
                                text = getString(WordingR.string.common_cancel),
                                color = resolveColor(BaseR.color.gray_03),
                                isBold = false,
                            ),
                            AppAlertDialog.AlertAction(
                                id = BaseR.id.common_ok,
                                text = getString(WordingR.string.common_YES),
                                color = resolveColor(BaseR.color.sematic_error),
                                isBold = true,
                            ),
                        )
                    )
                    .show()
            }
        }
    }

    private fun onRemoveConfirmed(
        item: CollectionItem,
        position: Int,
        dialogAction: View,
    ) {
        // Only the OK action removes. Cancel, or any other action id, does nothing.
        if (dialogAction.id == BaseR.id.common_ok) {
            viewModel.removeItem(id, item.id, position)
        }
    }

    /**
     * Edit and share need loaded metadata and do nothing without it. Delete calls
     * loadCollection(id), whose progress the loadingData collector shows as a deleting dialog
     * before finishing the screen on SUCCESS.
     */
    private fun onMenuItemClick(view: View) {
        when (view.id) {
            BaseR.id.common_edit -> {
                val info = viewModel.collectionMetaData.value.result ?: return
                // Opens the edit sheet prefilled with the current name and description. Saved
                // edits come back to this screen as CollectionUpdated events.
                CreateCollectionSheet.newInstance(
                    parentFragmentManager,
                    id,
                    info.name(),
                    info.desc()
                )
            }

            BaseR.id.common_delete -> {
                viewModel.loadCollection(id)
            }

            BaseR.id.common_share -> {
                val info = viewModel.collectionMetaData.value.result ?: return
                ShareToSheet.show(
                    parentFragmentManager,
                    url = ShareLinks.collectionLink(info),
                    title = "Collection",
                )
            }
        }
    }

    private fun showCollectionMenu(view: View) {
        val context = view.context
        val items = mutableListOf<MenuPopup.MenuItem>()
        val info = viewModel.collectionMetaData.value.result
        // Owner status decides whether edit and delete are offered. With no metadata, a null
        // author ID is passed to isCurrentUser.
        val isProfile = UserContext.isCurrentUser(info?.authorID())

        // Share
        items.add(
            MenuPopup.MenuItem(
                id = BaseR.id.common_share,
                text = context.getString(WordingR.string.common_share),
                icon = BaseR.drawable.ic_share_to_24,
                color = context.getColorCompat(BaseR.color.gray_01),
                dividerHeight = if (items.isNotEmpty()) dpToPx(1, context) else 0
            )
        )

        // Edit (only for collection owner)
        if (isProfile) {
            items.add(
                MenuPopup.MenuItem(
                    id = BaseR.id.common_edit,
                    text = context.getString(WordingR.string.common_edit),
                    icon = BaseR.drawable.ic_edit_with_bound,
                    color = context.getColorCompat(BaseR.color.gray_01),
                    dividerHeight = if (items.isNotEmpty()) dpToPx(1, context) else 0
                )
            )
        }

        // Delete (only for collection owner)
        if (isProfile) {
            items.add(
                MenuPopup.MenuItem(
                    id = BaseR.id.common_delete,
                    text = context.getString(WordingR.string.common_delete),
                    icon = BaseR.drawable.ic_delete_bin,
                    color = context.getColorCompat(BaseR.color.sematic_error),
                    dividerHeight = if (items.isNotEmpty()) dpToPx(10, context) else 0
                )
            )
        }

        MenuPopup(context)
            .showMenuList(items, listener = ::onMenuItemClick)
            .showAnchored(view)
    }

    /**
     * Takes sortFilterLayout out of listStateLayout's state views and shows it. After the filter
     * view is measured, the list's top margin is set to the filter's height so the first row
     * starts below the filters.
     */
    private fun showSortFilter() {
        binding.listStateLayout.removeStateViews(binding.sortFilterLayout)
        binding.sortFilterLayout.isVisible = true
        OneShotPreDrawListener.add(binding.sortFilterView) {
            binding.rvCollectionItems.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = binding.sortFilterView.measuredHeight
            }
        }
    }
}
