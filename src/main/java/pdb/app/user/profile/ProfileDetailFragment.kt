package pdb.app.user.profile

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.IntOffset
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.common.BaseUserFragment
import pdb.app.fundation.ai.AIFriendsAdapter
import pdb.app.fundation.ai.AIRelatedSource
import pdb.app.profilebase.ProfileAdapter
import pdb.app.profilebase.ProfileShareState
import pdb.app.profilebase.SubcategoriesAdapter
import pdb.app.profilebase.analysis.AnalysisVoteEditMainFragment
import pdb.app.repo.ai.AIFriendAPIModel
import pdb.app.profilebase.breakdown.VoteBreakdownFragment
import pdb.app.profilebase.onlines.OnlineUserInterestViewModel
import pdb.app.repo.profile.Profile
import pdb.app.repo.profile.ProfileData
import pdb.app.repo.profile.ProfileTabOrderData
import pdb.app.repo.profile.Subcategory
import pdb.app.user.R
import pdb.app.user.databinding.FragmentProfileDetailBinding
import pdb.app.user.pdbpage.PDBPageContributorView
import pdb.app.user.profile.personality.ProfilePersonalityFragment
import unnamed.AppPreferences
import unnamed.LoadState
import unnamed.ProfileReactionState
import unnamed.ProfileVotesState
import unnamed.commitFragment
import unnamed.ReactionSummary
import unnamed.SaveStatus
import unnamed.BoardItem
import unnamed.ColorLoadingTarget
import unnamed.FilterHost
import unnamed.GroupType
import unnamed.OnItemClickListener
import unnamed.OnlineSource
import unnamed.ViewBindingProperty
import unnamed.hide

/**
 * One database profile (route "/user/profile", argument "id"): header with covers and
 * subcategories, type votes, the peek tabs of comments and board posts, related works, acting and
 * related profiles, AI friends, online users, reactions, save and share.
 */
class ProfileDetailFragment : BaseUserFragment<ProfileDetailViewModel>(
    R.layout.fragment_profile_detail,
    ProfileDetailViewModel::class.java,
    true,
), OnItemClickListener {

    /**
     * One tab of the profile's tab order, sorted by [index].
     */
    data class OrderItem(val key: String, val index: Int)

    val binding: FragmentProfileDetailBinding by ViewBindingProperty(FragmentBindingProvider)

    val profileViewModel: ProfileDetailViewModel get() = viewModel

    /** The id of the shown profile, from the "id" argument. */
    val profileId: String by lazy { requireArguments().getString("id").orEmpty() }

    /** The contributor avatars in the header, added on the first non-empty contributor list. */
    var contributorView: PDBPageContributorView? = null

    val glide: RequestManager by lazy { Glide.with(this) }

    /** Related works (subcategories the profile appears in). */
    val subcategoryAdapter by lazy { SubcategoriesAdapter(resources.displayMetrics.widthPixels) }

    /** Related acting profiles. */
    val personalityAdapter by lazy { ProfileAdapter() }

    /** Related profiles that people also looked at. */
    val interestAdapter by lazy { ProfileAdapter() }

    /** The reaction panel; null while the profile shows none. */
    val reactionsState = MutableStateFlow<ProfileReactionState?>(null)

    /** The tab order from the server, sorted; empty until it loads. */
    private var tabOrder: List<OrderItem> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.leftOption.setOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        binding.rightOption.setOnClickListener { sharePage() }
        // The add button of the analyses tab writes a new analysis (an empty id is a new one).
        binding.indicator.setOnClickListener { if (binding.peekTab.isTabOneSelected) Router.toEditAnalysis(profileId, "", null) }
        // The analyses tab (tab one) shows the profile's analyses; expanding the peek sheet shows their sort bar.
        if (childFragmentManager.findFragmentById(R.id.peekContainer) == null) {
            childFragmentManager.beginTransaction().add(R.id.peekContainer, ProfilePersonalityFragment.newInstance(profileId)).commit()
        }
        // The vote button of the type-vote card opens this profile's vote screen.
        binding.profileVotesView.onRequestVote = { profileViewModel.profileDataFlow.value.result?.profile?.let(::openVote) }
        binding.profileVotesView.onAllVotesClick = { requireActivity().commitFragment(VoteBreakdownFragment().apply { arguments = bundleOf("id" to profileId) }) }
        binding.peekTab.tabClickListener = { tabOne, _ -> binding.peekContainer.isVisible = tabOne }
        binding.peekTab.onExpendChanged = { (childFragmentManager.findFragmentById(R.id.peekContainer) as? FilterHost)?.setFilterVisible(it) }

        setupRelatedList(binding.relatedWorksLayout, subcategoryAdapter)
        binding.reactionCompose.setContent {
            reactionsState.collectAsState().value?.let { state ->
                LaunchedEffect(Unit) { ReactionViewTrackingCoroutine().invoke(this) }
                LaunchedEffect(state.reactions) { OtherReactionViewTrackingCoroutine(state.reactions).invoke(this) }
                ReactionSummary(
                    isOpen = state.isOpen,
                    reactionIcons = state.reactions.summaries,
                    comments = state.reactions.userReactions.take(2),
                    showVoteDetail = state.reactions.summaries.any { it.selected == true },
                    showEnterAnim = false,
                    onRequestToggle = ReactionToggleAction(this),
                    onReactionIConClick = ReactionIconClickAction(this, state),
                    onCommentClick = OtherReactionClickAction(state, this),
                )
            }
        }
        setupRelatedList(binding.relatedActingLayout, personalityAdapter)
        setupRelatedList(binding.relatedInterestedLayout, interestAdapter)
        // The profile's AI friends: a friend's row opens its page, the add cell makes one related to this profile.
        binding.aiFriends.bind(getViewModel(AIFriendAPIModel::class.java, true) as AIFriendAPIModel, viewLifecycleOwner, AIFriendsAdapter(), null) {
            profileViewModel.profileRepository.takeIf { !it.shouldLoadAiFriends() && !it.noMore }
                ?.let { repo -> launch { repo.loadAiFriends(profileId, ShowAIFriendCheck(this@ProfileDetailFragment)).collect {} } }
        }
        launchOnStarted { profileViewModel.profileRepository.state.collect { AIFriendsUpdater(this@ProfileDetailFragment).invoke(it) } }
        // The profile's online users: the see-more tile opens their list, a user's tile that user's page.
        val onlineModel = getViewModel(OnlineUserInterestViewModel::class.java) as OnlineUserInterestViewModel
        onlineModel.loadSummary(OnlineSource.Profile, profileId, null)
        binding.onlineInterestView.onRequestSeeMore = ProfileFriendsClick(onlineModel, this)
        binding.onlineInterestView.onRequestViewUser = UserItemClick
        launchOnStarted { InterestLoader(onlineModel, this@ProfileDetailFragment).load() }

        // The profile's image is the header's cover; its colour tints the page (ProfileColorApplier).
        val coverColorListener = ColorLoadingTarget(this, "profile_primary_color_$profileId", ProfileColorApplier(this))
        launchOnStarted {
            profileViewModel.profileDataFlow.collectLatest { state ->
                val data = state.result ?: return@collectLatest
                bindProfile(data, binding, data.fromServer == true)
                glide.asDrawable().listener(coverColorListener).load(data.profile.image?.picURL).into(binding.ivMainCover)
            }
        }
        // An analysis written from this screen's vote page raises the analyses count (collected once per view).
        launch { (getViewModel(ProfileShareState::class.java, true) as ProfileShareState).analysisFlow.collect(AnalysisCollector(this@ProfileDetailFragment)) }
        launchOnStarted {
            profileViewModel.relatedStateFlow.collect(RelatedSectionsUpdater(viewLifecycleOwner.lifecycle, this@ProfileDetailFragment))
        }
        launchOnStarted {
            profileViewModel.lastActiveUsersFlow
                .collect(ContributorViewUpdater(viewLifecycleOwner.lifecycle, this@ProfileDetailFragment))
        }
        launchOnStarted {
            profileViewModel.saveStateFlow.collect { status ->
                val state = when (status) {
                    SaveStatus.SUCCESS -> LoadState.SUCCESS
                    SaveStatus.ERROR -> LoadState.ERROR
                    else -> LoadState.NONE
                }
                SaveResultCollector(this@ProfileDetailFragment).emit(state)
            }
        }
        launchOnStarted {
            profileViewModel.uiStateFlow.collect { ProfileStateCollector(this@ProfileDetailFragment).invoke(it) }
        }

        // The same-type share popup that the view model shows for a while after the profile loads;
        // a drag or a tap on it dismisses it.
        binding.root.addView(ComposeView(requireContext()).apply {
            setContent {
                val state = profileViewModel.uiStateFlow.collectAsState().value
                val offsetY = remember { mutableFloatStateOf(0f) }
                AnimatedVisibility(
                    visible = state.sharePopupContent != null,
                    modifier = Modifier
                        .offset { IntOffset(0, offsetY.floatValue.roundToInt()) }
                        .pointerInput(Unit, VerticalDragCoroutine(this@ProfileDetailFragment, offsetY)),
                ) { SharePopupContent(this@ProfileDetailFragment, state.cover, state.sharePopupContent)(this) }
            }
        }, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))

        if (savedInstanceState == null || profileViewModel.profileDataFlow.value.result == null) {
            profileViewModel.loadProfile(profileId)
        }
    }

    private fun setupRelatedList(layout: View, adapter: BaseAdapter<*>) {
        val list = layout.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvList) ?: return
        list.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
        adapter.callback = this
    }

    private fun launchOnStarted(block: suspend kotlinx.coroutines.CoroutineScope.() -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, block)
        }
    }

    /**
     * Shows [data] in the header: names, bio, subcategories and the peek tab counts. [fromServer]
     * is false for the cached copy shown while the network answer is on its way.
     */
    fun bindProfile(data: ProfileData, binding: FragmentProfileDetailBinding, fromServer: Boolean) {
        val profile: Profile = data.profile
        // The vote breakdown's own vote button reads the profile from the shared state.
        (getViewModel(ProfileShareState::class.java, true) as ProfileShareState).profileData = data
        binding.tvTitle.text = ProfileTitleProvider(profile, this).invoke()
        binding.tvUsername.text = profile.name
        binding.tvSubtitle.text = profile.subcategory
        binding.subcategoryList.post(SubcategoriesBinder(binding.subcategoryList, binding, profile, this))
        binding.peekTab.updateCounts(
            if (profile.allowCommenting) data.commentCount() else -1,
            if (data.allowBoardConnecting) data.postCount() else -1,
            animated = fromServer
        )
        binding.profileVotesView.votesState.value = ProfileVotesState(profile.mbti(), profile.mbtiLetterStatus,
            profile.cognitiveFunctions, profile.voteBreakdowns, profile.voteCount, true, profile.allowVoting())
        binding.aiFriends.isVisible = ShowAIFriendCheck(this).invoke()
        binding.aiFriends.relatedSource = AIRelatedSource(Router.SearchResult(profile.id, profile.name, GroupType.PROFILE.text), profile.personalities.orEmpty())
        reactionsState.value = profile.profileReactions?.takeIf { profile.showProfileReaction == true }?.let {
            ProfileReactionState(it, reactionsState.value?.isOpen ?: AppPreferences.getBoolean("profileReactionOpen", false))
        }
        if (fromServer) {
            binding.loadingShimmer.cancelAnimation()
            binding.loadingPlaceholder.hide()
        }
        refreshAddButton()
    }

    /** Shows the "add" button for the selected peek tab when it can take a new comment or post. */
    fun refreshAddButton() {
        val data = profileViewModel.profileDataFlow.value.result ?: return
        val canAdd = if (binding.peekTab.isTabOneSelected) {
            data.profile.allowCommenting
        } else {
            data.allowBoardConnecting
        }
        binding.indicator.isVisible = canAdd
    }

    /** Opens the vote screen of [profile]: its type systems to vote on, with the user's own typings picked, and its analyses. */
    fun openVote(profile: Profile) {
        requireActivity().commitFragment(
            AnalysisVoteEditMainFragment.newInstance(
                profile.id,
                ProfileToCoverMapper(profile),
                profile.userTypings?.toTypedArray(),
                allowVote = profile.allowVoting(),
                pdbPageName = if (profile.isPDBPage) profile.name else null
            )
        )
    }

    fun showLoading() {
        binding.loadingPlaceholder.isVisible = true
        binding.loadingShimmer.playAnimation()
    }

    /** Leaves the loading state after a board request settled. */
    fun reloadFragment() {
        binding.loadingShimmer.cancelAnimation()
        binding.loadingPlaceholder.hide()
    }

    /** Opens the profile's board once it was requested or created. */
    fun handleBoardAction(board: BoardItem?) {
        val id = board?.id ?: return
        Router.toBoard(id)
    }

    /** Keeps the server's tab order and selects the tab it names. */
    fun onTabOrderChanged(data: ProfileTabOrderData) {
        tabOrder = data.tabs.mapIndexed { index, tab -> OrderItem(tab.type, index) }.sortedBy { it.index }
        if (!binding.peekTab.hasManualTap) {
            binding.peekTab.setTabOneSelected(tabOrder.firstOrNull()?.key == data.selectedTab)
        }
    }

    /** Opens the share sheet of this profile. */
    fun sharePage() {
        val link = profileViewModel.shareLink
        if (link == null) {
            profileViewModel.shareProfile(profileId)
            return
        }
        val sheet = Router.shareToV2() ?: return
        sheet.arguments = Bundle().apply {
            putString("shareContent", "")
            putString("shareUrl", link)
            putString("scene", "profile")
        }
        sheet.show(parentFragmentManager, "ShareToSheet")
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        when (val item = adapter.getItemAt(position)) {
            is Subcategory -> Router.toSubcategory(item.id)
            is Profile -> Router.toProfile(item.id)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        contributorView = null
    }

    companion object {
        fun newInstance(id: String): Fragment = ProfileDetailFragment().apply {
            arguments = Bundle().apply { putString("id", id) }
        }
    }
}
