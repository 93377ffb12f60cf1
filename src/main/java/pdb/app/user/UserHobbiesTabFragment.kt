/*
 * Shows one user's activity cards, a Created/Liked pair of collection-folder lists behind a tab
 * strip, two summary cards (profile and subcategory collections) and an AI friend strip, all
 * driven by HomeUserProfileViewModel. onViewCreated wires the adapters and click targets, installs
 * the tab listener and starts collectors on the view model's flows; each emission fills an adapter
 * and toggles visibility. Whenever something that changes vertical space happens (tab switch,
 * activity cards loaded, fragment shown), scheduleSummaryLayout waits for the next pre-draw and
 * gives both list state layouts one shared height. Clicks go through Router or start
 * ManagerPDBPageActivity. The fragment must be built with newInstance, because uid is read from
 * the "uid" argument.
 */
package pdb.app.user

import android.content.Intent
import android.os.Bundle
import android.text.SpannedString
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R.color
import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.UserContext
import pdb.app.common.collections.CreateCollectionSheet
import pdb.app.common.track.Track
import pdb.app.fundation.ai.AIFriendsAdapter
import pdb.app.repo.ai.AIFriendAPIModel
import pdb.app.repo.collections.Collection
import pdb.app.repo.user.PageItem
import pdb.app.user.databinding.FragmentUserHobbiesTabBinding
import pdb.app.user.pdbpage.ManagerPDBPageActivity
import pdb.app.wording.R.plurals
import pdb.app.wording.R.string
import unnamed.GroupType
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.ViewBindingProperty
import unnamed.asColdFlow
import unnamed.clipToRoundedOutlineDp
import unnamed.consumeIfChangedOrReady
import unnamed.dp
import unnamed.dpToPx
import unnamed.firstWithFlow
import unnamed.lazyNone
import unnamed.launchInLifecycle
import unnamed.toLoadStateCallback
import unnamed.getColorCompat
import unnamed.mapTo
import unnamed.numberBold
import unnamed.toPx

class UserHobbiesTabFragment :
    BaseUserNoStateFragment<HomeUserProfileViewModel>(
        R.layout.fragment_user_hobbies_tab,
        HomeUserProfileViewModel::class.java,
        true,
    ),
    OnItemClickListener, View.OnClickListener {
    /**
     * When the root view is a StateLayout, binding targets its content view (or the root if there
     * is none), so every binding lookup searches inside the content rather than the state wrapper.
     */
    private val binding: FragmentUserHobbiesTabBinding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        if (root is StateLayout) {
            FragmentUserHobbiesTabBinding.bind(root.findContentView() ?: fragment.requireView())
        } else {
            FragmentUserHobbiesTabBinding.bind(fragment.requireView())
        }
    }

    /**
     * Throws if the fragment was created without the "uid" argument, since the value is
     * force-unwrapped on first access.
     */
    private val uid: String by lazyNone { requireArguments().getString("uid")!! }
    private val activitiesAdapter by lazyNone {
        // Item width: screen width minus 48dp
        val itemWidth = resources.displayMetrics.widthPixels - 48.toPx(requireContext())

        // For example, a 1080 px wide screen at 3x density makes 48dp equal 144 px, so each card
        // is 936 px wide; the value is lazy because resources and context need an attached
        // fragment.
        UserActivitiesAdapter(itemWidth)
    }
    /**
     * Two separate adapter instances; onItemClick tells them apart by identity, not by type.
     */
    private val createdFolderAdapter = UserCollectionFolderAdapter(false)
    private val likedFolderAdapter = UserCollectionFolderAdapter(true)

    /**
     * Recomputes the list heights each time the fragment becomes visible.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            refreshSummaryVisibility()
        }
    }

    /**
     * Re-runs the height calculation using whatever visibility the profile summary card currently
     * has; returns early when there is no view, because binding needs one.
     */
    fun refreshSummaryVisibility() {
        view ?: return

        val summaryLayout = binding.summaryProfile.root
        val visible = summaryLayout.visibility == View.VISIBLE
        scheduleSummaryLayout(visible)
    }

    /**
     * Defers the measurement to the next pre-draw of rvCollections so measured heights are
     * current. The height is the parent's measured height, minus tvActivityDesc and rvCards when
     * the cards are visible, minus the profile summary card and its top margin when visible is
     * true, minus 8.dp. Example: parent 1600, description 40, cards 300, summary 120 with a 16 top
     * margin gives 1600 - 340 - 136 = 1124, then 8.dp is subtracted.
     */
    private fun scheduleSummaryLayout(visible: Boolean) {
        view ?: return

        // If binding.root has no ViewGroup parent, no heights are set.
        val root = binding.root.parent as? ViewGroup ?: return
        OneShotPreDrawListener.add(binding.rvCollections) {
            // The view can be destroyed before the listener fires, and binding access would then
            // throw.
            if (view == null) return@add
            var containerHeight = root.measuredHeight
            if (binding.rvCards.isVisible) {
                containerHeight = containerHeight - binding.tvActivityDesc.measuredHeight - binding.rvCards.measuredHeight
            }

            if (visible) {
                containerHeight = containerHeight - binding.summaryProfile.root.measuredHeight -
                    ((binding.summaryProfile.root.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
            }

            val spaceBetweenLists = 8.dp
            // Final equal height for both lists
            val listsFixedHeight = containerHeight - spaceBetweenLists

            // Updating layout params requests a new layout, so the height is only written when it
            // differs; this avoids a relayout on every pass.
            if (binding.createdCltStateLayout.measuredHeight != listsFixedHeight) {
                binding.createdCltStateLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    height = listsFixedHeight
                }
            }

            if (binding.likedCltStateLayout.measuredHeight != listsFixedHeight) {
                binding.likedCltStateLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    height = listsFixedHeight
                }
            }
        }
    }

    /**
     * Both summary cards open the user's collection for a GroupType text with an empty third
     * argument; the add button and the empty-state placeholder open the create sheet.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.summaryProfile -> {
                Router.toCollection(uid, GroupType.PROFILE.text, "")
            }

            R.id.summaryLists -> {
                Router.toCollection(uid, GroupType.SUBCATEGORY.text, "")
            }
            // Tapping + / Create Collection opens the create-collection sheet
            R.id.ivAddFolder, R.id.layoutCreateCollection -> {
                CreateCollectionSheet.newInstance(parentFragmentManager, null, null, null)
            }
        }
    }

    /**
     * runCatching swallows the IllegalStateException that binding raises through requireView when
     * a refresh arrives while no view exists.
     */
    override fun onRefresh() {
        super.onRefresh()
        runCatching {
            binding.aiFriendView.clearItems()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // isMe controls the add button, the empty-state placeholder and the Created list's empty
        // state below.
        val isMe = UserContext.isCurrentUser(uid)

        binding.createdCltStateLayout.setGravityAndTopOffset(1)
        binding.likedCltStateLayout.setGravityAndTopOffset(1)

        // Tabs: Created and Liked
        val tabCreated = getString(string.common_created)
        val tabLiked = getString(string.common_liked)
        binding.tabUp.setTabs(listOf(tabCreated, tabLiked))

        // The title goes through SafeSpannableStringBuilder with a no-op rangeInvalidAction and is
        // then frozen into an immutable SpannedString.
        val titleBuilder = PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = {})
        titleBuilder.append(getString(string.ai_friend_created_title))
        binding.aiFriendView.tvTitle.text = SpannedString(titleBuilder)
        // Loading more AI friends calls observeUserMoments for this uid.
        binding.aiFriendView.bind(
            getViewModel(AIFriendAPIModel::class.java, true) as AIFriendAPIModel,
            viewLifecycleOwner,
            AIFriendsAdapter(enableFollow = false),
            null,
            loadMoreAction = {
                viewModel.observeUserMoments(uid)
            },
        )

        binding.aiFriendView.tvTitle.setTextColor(getColorCompat(color.gray_04))

        // Only show the add button on the user's own page
        binding.ivAddFolder.setOnClickListener(this)
        binding.ivAddFolder.isVisible = isMe
        binding.summaryProfile.root.setOnClickListener(this)
        binding.summaryLists.root.setOnClickListener(this)

        // Rounded corners for summary cards, icons, lists and the add button
        binding.summaryProfile.userCollectionSummary.clipToRoundedOutlineDp(cornerRadiusDp = 8)
        binding.summaryLists.userCollectionSummary.clipToRoundedOutlineDp(cornerRadiusDp = 8)
        binding.summaryProfile.ivSummaryIcon.clipToRoundedOutlineDp(cornerRadiusDp = 4)
        binding.summaryLists.ivSummaryIcon.clipToRoundedOutlineDp(cornerRadiusDp = 4)
        binding.rvCollections.clipToRoundedOutlineDp(cornerRadiusDp = 8)
        binding.rvLikeCollections.clipToRoundedOutlineDp(cornerRadiusDp = 8)
        binding.ivAddFolder.clipToRoundedOutlineDp(cornerRadiusDp = 4)

        // Inline empty-state placeholder for the Created tab
        binding.layoutCreateCollection.tvDesc.isVisible = true
        binding.layoutCreateCollection.root.setOnClickListener(this)
        // Registers the placeholder as an extra state view of the Created list's StateLayout.
        binding.createdCltStateLayout.addStateViews(binding.layoutCreateCollection.root)

        // The listener matches on the localized title strings. Created shows the summaries and
        // hides the Liked list with INVISIBLE, so it keeps its place in the constraint layout.
        // Liked sets the summaries to GONE, which makes scheduleSummaryLayout(false) skip their
        // height, and asks the liked adapter to load.
        binding.tabUp.onTabSelectedListener = { _, title ->
            when (title) {
                tabCreated -> {
                    binding.summaryProfile.root.visibility = View.VISIBLE
                    binding.summaryLists.root.visibility = View.VISIBLE
                    binding.createdCltStateLayout.visibility = View.VISIBLE
                    binding.likedCltStateLayout.visibility = View.INVISIBLE
                    binding.layoutCreateCollection.root.isEnabled = true
                    binding.layoutCreateCollection.root.alpha = 1f
                    scheduleSummaryLayout(true)
                }

                tabLiked -> {
                    binding.summaryProfile.root.visibility = View.GONE
                    binding.summaryLists.root.visibility = View.GONE
                    binding.createdCltStateLayout.visibility = View.INVISIBLE
                    binding.likedCltStateLayout.visibility = View.VISIBLE
                    // Keep the Create Collection view as placeholder but make it non-interactive
                    binding.layoutCreateCollection.root.isEnabled = false
                    // Only enablement and alpha change here, because the placeholder's isVisible
                    // is owned by interestFlow and the Created stateCallback.
                    binding.layoutCreateCollection.root.alpha = 0f
                    scheduleSummaryLayout(false)
                    likedFolderAdapter.requestLoad()
                }
            }
        }

        binding.tabUp.selectTabAt(0)

        activitiesAdapter.callback = this

        binding.rvCards.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.rvCards.adapter = activitiesAdapter

        binding.rvCollections.layoutManager = LinearLayoutManager(requireContext())
        binding.rvLikeCollections.layoutManager = LinearLayoutManager(requireContext())
        // With no items, LOADING and ERROR pass through unchanged. Any other state becomes NONE
        // for the owner, because the placeholder then stands in for an empty view, and stays raw
        // for other users. For example, the owner with 0 items and SUCCESS gets NONE. Once items
        // exist, the state is NONE and the placeholder is hidden. Pages come from
        // fetchCollectionPage(uid).
        binding.rvCollections.adapter = createdFolderAdapter.withLoadMore(
            lifecycle,
            showLoading = false,
            showEmpty = false,
            showError = false,
            stateCallback = { itemCount, loadState ->
                if (itemCount <= 0) {
                    binding.createdCltStateLayout.setState(if (loadState.loadState == LoadState.LOADING || loadState.loadState == LoadState.ERROR) {
                        loadState.loadState
                    } else {
                        if (isMe) LoadState.NONE else loadState.loadState
                    })
                } else {
                    binding.createdCltStateLayout.setState(LoadState.NONE)
                    binding.layoutCreateCollection.root.isVisible = false
                }
            },
        ) {
            viewModel.fetchCollectionPage(uid)
        }
        // The Liked list uses the StateLayout's own load-state callback, and its pages come from
        // fetchFollowingPage(uid).
        binding.rvLikeCollections.adapter = likedFolderAdapter.withLoadMore(
            lifecycle,
            showLoading = false,
            showEmpty = false,
            showError = false,
            stateCallback = binding.likedCltStateLayout.toLoadStateCallback(),
        ) {
            viewModel.fetchFollowingPage(uid)
        }
        likedFolderAdapter.callback = this
        createdFolderAdapter.callback = this

        // Each retry resets its view-model state before asking the matching adapter to retry.
        binding.createdCltStateLayout.setOnErrorRetryClick {
            viewModel.resetMomentsState()
            createdFolderAdapter.retryLoad()
        }

        binding.likedCltStateLayout.setOnErrorRetryClick {
            viewModel.resetFeedState()
            likedFolderAdapter.retryLoad()
        }

        // Cards are replaced on every emission, with an empty list when the result is null.
        // Visibility is updated only on SUCCESS, so loading and error keep the previous
        // visibility. The heights are then recomputed because the card section may have grown or
        // shrunk.
        launchInLifecycle {
            viewModel.momentsFlow.collect {
                activitiesAdapter.replaceAll(it.result ?: emptyList())
                if (it.state == LoadState.SUCCESS) {
                    binding.rvCards.isVisible = !it.result.isNullOrEmpty()
                    binding.tvActivityDesc.isVisible = binding.rvCards.isVisible
                    refreshSummaryVisibility()
                }
            }
        }

        launchInLifecycle {
            // Each summary card is shown only when its collection is non-null. Its cover uses a
            // color placeholder and error image, and its count text is chosen by the plural rule
            // for itemCount, with the number formatted by numberBold.
            viewModel.userInfoFlow.asColdFlow().collect { collections ->
                val profile = collections.profile
                val subcategory = collections.subcategory
                if (profile != null) {
                    binding.summaryProfile.root.isVisible = true
                    placeholderRequest
                        .load(profile.cover?.picURL)
                        .placeholder(color.purple_02)
                        .error(color.purple_02)
                        .into(binding.summaryProfile.ivSummaryIcon)
                    binding.summaryProfile.tvTitle.text = getString(string.common_profiles)
                    binding.summaryProfile.tvItemCount.text = resources.getQuantityString(plurals.x_items, profile.itemCount(), profile.itemCount().numberBold())
                } else {
                    binding.summaryProfile.root.isVisible = false
                }

                if (subcategory != null) {
                    binding.summaryLists.root.isVisible = true
                    placeholderRequest
                        .load(subcategory.cover?.picURL)
                        .placeholder(color.orange_02)
                        .error(color.orange_02)
                        .into(binding.summaryLists.ivSummaryIcon)
                    binding.summaryLists.tvTitle.text = getString(string.common_lists)
                    binding.summaryLists.tvItemCount.text = resources.getQuantityString(plurals.x_items, subcategory.itemCount(), subcategory.itemCount().numberBold())
                } else {
                    binding.summaryLists.root.isVisible = false
                }
            }
        }

        launchInLifecycle {
            viewModel.interestFlow.collect {
                // A null result is ignored, so the current list stays. The placeholder shows only
                // for the owner when the result is empty.
                val d = it.result ?: return@collect
                createdFolderAdapter.refreshWithDiff(d)
                binding.layoutCreateCollection.root.isVisible = d.isEmpty() && isMe
            }
        }

        launchInLifecycle {
            viewModel.aiFriendsFlow.collect {
                // The liked folder list is diffed against aiFriendsFlow results; null results are
                // skipped.
                val data = it.result ?: return@collect
                likedFolderAdapter.refreshWithDiff(data)
            }
        }

        launchInLifecycle {
            // aiItems are pushed to the AI friend view only when changed or ready; null becomes an
            // empty list.
            viewModel.screenStateFlow.firstWithFlow {
                it.aiItems.consumeIfChangedOrReady { friends ->
                    binding.aiFriendView.updateFriends(friends.orEmpty())
                }
            }
        }
    }

    /**
     * A folder click opens that collection, using the item's author ID or, if that is null, the
     * fragment's uid argument. Activity clicks need the current user info and are ignored while it
     * is null.
     */
    override fun onItemClick(
        adapter: BaseAdapter<*>,
        view: View,
        position: Int,
    ) {
        when (adapter) {
            is UserCollectionFolderAdapter -> {
                val item = (if (adapter == likedFolderAdapter) likedFolderAdapter else createdFolderAdapter).getItem(position)
                Router.toCollection(
                    item.authorID() ?: requireArguments().getString("uid"),
                    null,
                    item.id,
                )
            }

            is UserActivitiesAdapter -> {
                val item = adapter.getItem(position)
                val info = viewModel.currentUserFlow.value.result ?: return
                // Branches are tried in order: the exact, case-sensitive "create_pdb_page" first,
                // then three case-insensitive type names, then isPDBPage. An item matching none of
                // them does nothing.
                when {
                    item.type() == "create_pdb_page" -> {
                        startActivity(Intent(requireContext(), ManagerPDBPageActivity::class.java))
                        Track.instance.pdbPageClickStatusOff()
                    }

                    "community".equals(item.type(), ignoreCase = true) -> {
                        Router.toUserCommunity(info.mapTo {
                            BasicCoverNameInfo(id(), username().orEmpty(), coverUrl())
                        })
                    }

                    "personality".equals(item.type(), ignoreCase = true) -> {
                        Router.toUserPersonality(info.mapTo {
                            BasicCoverNameInfo(id(), username().orEmpty(), coverUrl())
                        })
                    }

                    "database".equals(item.type(), ignoreCase = true) -> {
                        Router.toUserDatabase(info.mapTo {
                            BasicCoverNameInfo(id(), username().orEmpty(), coverUrl())
                        })
                    }

                    item.isPDBPage() -> {
                        // This local uid shadows the property; a PDB page without a profileId is
                        // ignored.
                        val uid = item.profileId() ?: return
                        Track.instance.pdbPageClickStatusOn()
                        Router.toProfile(uid)
                    }
                }
            }
        }
    }

    /**
     * The only path shown here that supplies the "uid" argument that the uid property requires.
     */
    companion object Factory {
        fun newInstance(uid: String): UserHobbiesTabFragment {
            return UserHobbiesTabFragment().apply {
                arguments = Bundle().apply { putString("uid", uid) }
            }
        }
    }
}
