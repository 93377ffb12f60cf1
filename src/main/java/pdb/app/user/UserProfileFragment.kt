/*
 * Shows a user's profile screen, built from three arguments: the user id, an optional tab id and
 * an integer tag. It wires the header buttons and keeps the tab bar and the tab pager on the same
 * position in both directions. On view creation it attaches an observer to the view model's load
 * state and starts collectors for its UI state and screen state, then asks the view model to load
 * the user. Each profile result goes through applyUserInfo, which fills the header, rebuilds the
 * tab list and selects the requested tab once per fragment instance. Whether the profile belongs
 * to the signed-in user decides which actions, tabs and header parts appear.
 */
package pdb.app.user

import android.os.Bundle
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.launch
import pdb.app.base.ui.BottomAction
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.report.ReportRulesPickerSheet
import pdb.app.common.UserContext
import pdb.app.repo.user.UserInfo
import pdb.app.user.databinding.FragmentHomeUserProfileBinding
import unnamed.AudioBinder
import unnamed.ReportSource
import unnamed.ShareHelper
import unnamed.ShareLinks
import unnamed.UserProfileTab
import unnamed.ViewBindingDelegate
import unnamed.firstAudio
import unnamed.isFollowing
import unnamed.isOnline
import java.io.File

/**
 * A user's profile (route /user/profile/detail, shown by [UserProfileActivity]): header with cover,
 * name, bio, hobbies and voice message, then the about-me, moments, hobbies, stories and premium tabs.
 */
class UserProfileFragment :
    BaseUserNoStateFragment<HomeUserProfileViewModel>(
        R.layout.fragment_home_user_profile,
        HomeUserProfileViewModel::class.java,
        true,
    ),
    View.OnClickListener {

    companion object {
        /**
         * Packs the three values under the keys "id", "tabId" and "tag", which are the keys the
         * lazy properties below read. A null tabId stays null, and applyUserInfo then falls back
         * to the profile's own selected tab.
         */
        fun newInstance(userId: String, tabId: String?, tag: Int): UserProfileFragment {
            return UserProfileFragment().apply {
                arguments = bundleOf("id" to userId, "tabId" to tabId, "tag" to tag)
            }
        }

        /**
         * These accessors give code outside the class access to the binding, the user id and the
         * private tag.
         */
        fun bindingOf(fragment: UserProfileFragment) = fragment.binding

        fun userIdOf(fragment: UserProfileFragment) = fragment.userId

        fun tagOf(fragment: UserProfileFragment) = fragment.profileTag
    }

    /**
     * Both updateLayoutSizes and applyUserInfo check view for null before they touch this binding,
     * because it belongs to the fragment's view.
     */
    internal val binding: FragmentHomeUserProfileBinding by ViewBindingDelegate { fragment: UserProfileFragment ->
        FragmentBindingLookup()(fragment) as FragmentHomeUserProfileBinding
    }

    /**
     * If the fragment was created without an "id" argument, the first read of userId throws, and
     * onViewCreated already reads it through isMe.
     */
    val userId: String by lazy { requireNotNull(requireArguments().getString("id")) }

    /**
     * When this is null, applyUserInfo uses the profile's selectedTab instead.
     */
    private val initialTabId: String? by lazy { arguments?.getString("tabId") }

    /**
     * Falls back to 0 only when there are no arguments; getInt itself also returns 0 for a missing
     * key.
     */
    private val profileTag: Int by lazy { arguments?.getInt("tag") ?: 0 }

    /** Where a picked avatar or cover is copied before it is uploaded. */
    var avatarFile: File? = null

    /** True while the view exists and the fragment is resumed; flows deliver only then. */
    val isFragmentReady: Boolean
        get() = view != null && isResumed

    /**
     * Recomputed from UserContext on every read, so the result is never cached.
     */
    private val isMe: Boolean
        get() = UserContext.isCurrentUser(userId)

    /**
     * Kept so applyUserInfo can give the new tab list to the same adapter the pager uses; it is
     * null before onViewCreated.
     */
    private var tabsAdapter: UserProfileTabsAdapter? = null

    /**
     * Makes sure only the first applyUserInfo call moves the pager to the requested tab, so later
     * profile updates leave the user's current tab alone.
     */
    private var initialTabShown = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UploadCacheLoader(this)()
        val adapter = UserProfileTabsAdapter(this)
        tabsAdapter = adapter
        binding.userTabPager.adapter = adapter
        // The tab bar and the pager mirror each other. Each listener changes the other side only
        // when it differs, so the two callbacks do not keep triggering each other.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (binding.userTabPager.currentItem != tab.position) {
                    binding.userTabPager.currentItem = tab.position
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit

            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        binding.userTabPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val tab = binding.tabLayout.getTabAt(position)
                if (tab != null && !tab.isSelected) {
                    binding.tabLayout.selectTab(tab)
                }
            }
        })
        // applyUserInfo turns the refresh spinner off again.
        binding.swipeRefresh.setOnRefreshListener(ShowTargetAction(this)::invoke)
        binding.ivBack.setOnClickListener(this)
        binding.ivAward.setOnClickListener(this)
        // The voice view plays on a tap by itself, then hands the tap on.
        binding.userAudioView.onClicked = VoiceClickAction(isMe, this)
        binding.ivMore.setOnClickListener(this)
        // Another user's profile offers a hi: the chat with them (ReloadUserAction), opened once the server gives it.
        binding.hiAndFollow.setContent {
            Text(
                getString(R.string.common_hi_), color = Color.White, fontWeight = FontWeight.Bold,
                modifier = Modifier.clip(RoundedCornerShape(50)).background(Color(0xFF6C5CE7))
                    .clickable(onClick = ReloadUserAction(this)).padding(horizontal = 16.dp, vertical = 6.dp)
            )
        }
        viewModel.loadState.observe(viewLifecycleOwner, ChatLaunchHandler(viewLifecycleOwner.lifecycle)::invoke)
        // View.post puts this on the message queue, so it runs after the current frame's layout
        // work has measured the top bar.
        binding.topBar.post(ApplyCoverMarginRunnable(binding.topBar, this))

        // Each collector runs in its own coroutine because collect suspends until its flow ends.
        // All three are cancelled when the view lifecycle ends.
        viewLifecycleOwner.lifecycleScope.launch {
            UserInfoLoader(isMe, this@UserProfileFragment)()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect(RefreshStateHandler(this@UserProfileFragment)::invoke)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val handler = ProfileStateHandler(this@UserProfileFragment)
            // isFragmentReady is read again at each emission, so the handler sees whether the view
            // exists and the fragment is resumed at that moment.
            viewModel.screenStateFlow.collect { handler(it, isFragmentReady) }
        }
        // The load starts only after the observer and collectors above are registered.
        viewModel.setUserLoadingAndLoad(userId)
    }

    /**
     * One listener serves the back, award and more buttons, told apart by view id; any other id
     * does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> activity?.finish()
            R.id.ivAward -> AwardsSheetAction(this)()
            R.id.ivMore -> showMoreActions()
        }
    }

    /** The more menu: share, and on another user's profile like, report and block. */
    private fun showMoreActions() {
        // Another user's profile shows like, share, report and block, in that order; the user's
        // own profile shows only share.
        val cells = buildList {
            if (!isMe) add(BottomAction.ButtonCell(R.id.common_like, getString(R.string.common_like)))
            add(BottomAction.ButtonCell(R.id.common_share, getString(R.string.common_share)))
            if (!isMe) add(BottomAction.ButtonCell(R.id.common_report, getString(R.string.common_report)))
            if (!isMe) add(BottomAction.ButtonCell(R.id.common_block, getString(R.string.common_block)))
        }
        // A cancel group is added after the action group. Every tap arrives at onMoreAction by
        // view id, and ids not handled there do nothing.
        BottomAction.create(
            arrayOf(BottomAction.ActionGroup(cells.toTypedArray()), BottomAction.createCancelGroup(requireContext())),
            clickListener = { v -> onMoreAction(v.id) }
        ).show(parentFragmentManager, "BottomAction")
    }

    private fun onMoreAction(id: Int) {
        when (id) {
            R.id.common_like -> viewLifecycleOwner.lifecycleScope.launch {
                // The like call's failure is caught, and its exception, or null on success, goes
                // to ReportErrorHandler.
                ReportErrorHandler(runCatching { viewModel.likeUserAction(userId) }.exceptionOrNull())
            }
            // The server's share link, or one built from the user's id when there is none.
            R.id.common_share -> viewLifecycleOwner.lifecycleScope.launch {
                // A failure here is swallowed, so sharing still goes ahead with whatever
                // collectionId holds.
                runCatching { ShareLinkCoroutine(userId, viewModel).run() }
                val link = viewModel.collectionId ?: ShareLinks.buildUserShareLink(userId)
                ShareHelper.share(requireContext(), link, viewLifecycleOwner.lifecycle, "user_profile")
            }
            R.id.common_report -> ReportRulesPickerSheet.show(parentFragmentManager, ReportSource.USER, userId)
            R.id.common_block -> viewModel.blockUser(userId)
        }
    }

    /**
     * Gives the tab pager the height left under the tab bar, so each tab scrolls inside the page.
     */
    fun updateLayoutSizes() {
        // Example: a root of 2000 px, a top bar of 300 px and tabs of 120 px give a pager height
        // of 1580 px. A result of zero or less, as before layout, or a height the pager already
        // has, leaves its layout params untouched.
        val root = view ?: return
        val pager = binding.userTabPager
        val height = root.height - binding.topBar.height - binding.tabLayout.height
        if (height > 0 && pager.layoutParams.height != height) {
            pager.layoutParams = pager.layoutParams.apply { this.height = height }
        }
    }

    /**
     * Shows the loaded profile: header texts and images, then the tabs this profile offers.
     */
    fun applyUserInfo(userInfo: UserInfo) {
        // Returns early when the view is gone, because the binding belongs to the view.
        if (view == null) return
        binding.tvName.setUsername(userInfo.name(), userInfo.badges)
        binding.tvBio.text = userInfo.bio
        binding.tvBio.isVisible = !userInfo.bio.isNullOrEmpty()
        // The quote icon follows the bio's visibility, so both are hidden for a null or empty bio.
        binding.ivBioQuote.isVisible = binding.tvBio.isVisible
        AudioBinder.bind(userInfo.firstAudio(), binding.userAudioView)
        binding.tvOnline.isVisible = userInfo.isOnline() && !isMe
        // Another user's profile offers follow / unfollow (UserSelectHandler), showing the relation.
        binding.tvFollowState.isVisible = !isMe
        // The hi button is hidden on the user's own profile and on a blocked profile.
        binding.hiAndFollow.isVisible = !isMe && !userInfo.isBlock()
        binding.tvFollowState.text = getString(if (userInfo.isFollowing) R.string.common_following else R.string.user_follow)
        // The listener captures this userInfo, so a tap acts on the follow state from the latest
        // applyUserInfo call.
        binding.tvFollowState.setOnClickListener { UserSelectHandler(userInfo, this)(UserContext.currentUserId()) }
        // The profile's background image is used when it has one; otherwise the cover URL is
        // loaded.
        val cover = userInfo.backgroundImage?.picURL ?: userInfo.coverUrl()
        Glide.with(this).load(cover).into(binding.ivCover)
        binding.swipeRefresh.isRefreshing = false

        val tabs = buildList {
            add(UserProfileTab(getString(R.string.irl_about_me), R.id.tabAboutMe))
            add(UserProfileTab(getString(R.string.user_tab_moments), R.id.tabUserMoments))
            add(UserProfileTab(getString(R.string.hobbies), R.id.tabUserHobbies))
            // Only an explicit false hides the stories tab; a null showIRLArea keeps it.
            if (userInfo.showIRLArea != false) {
                add(UserProfileTab(getString(R.string.irl_tab_stories), R.id.tabUserIRL))
            }
            if (isMe) {
                add(UserProfileTab(getString(R.string.premium), R.id.tabUserPremium))
            }
        }
        // The list is rebuilt on every call, so a change in showIRLArea or in ownership adds or
        // removes tabs.
        tabsAdapter?.tabs(tabs)
        // The tab asked for by the caller (or the profile's own choice) is selected once.
        if (!initialTabShown) {
            initialTabShown = true
            val wanted = initialTabId ?: userInfo.selectedTab
            // A tab matches by its resource entry name, such as "tabUserHobbies", or by its shown
            // title. For example, a wanted "tabUserIRL" on a profile with showIRLArea false finds
            // no tab, so index is -1 and the pager stays where it is.
            val index = tabs.indexOfFirst { resources.getResourceEntryName(it.id) == wanted || it.name == wanted }
            if (index >= 0) {
                // Passing false jumps straight to the page without the smooth-scroll animation.
                binding.userTabPager.setCurrentItem(index, false)
            }
        }
        binding.root.post(DelayedRefreshRunnable(binding.root, this))
    }
}
