/*
 * Shows a user's "about me" profile card, drawn with Compose inside a NestedScrollView. The
 * fragment reads the uid from its arguments and asks the shared HomeUserProfileViewModel to load
 * that profile. It then fills profileData from one of two sources: the current-user flow, used
 * only while the screen state has no irlFeed, and the irlFeed itself once it arrives. Player
 * events from PlayerManager update moreInfoState so the song card tracks playback. The composable
 * observes both LiveData values and draws AboutMe, with report and share actions, once profile
 * data is non-null.
 */
package pdb.app.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.unit.dp
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseComposeFragment
import pdb.app.common.UserContext
import pdb.app.common.report.ReportRulesPickerSheet
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.user.User
import pdb.app.user.irl.AboutMe
import pdb.app.user.irl.IRLUserMoreInfoView
import pdb.app.user.irl.createMoreInfoState
import pdb.app.user.irl.createMoreInfoStateFromUserInfo
import unnamed.Analytics2
import unnamed.AppLogger
import unnamed.IrlUserInfoState
import unnamed.LoadState
import unnamed.MediaPlayer2
import unnamed.PlayerManager
import unnamed.ShareLinks
import unnamed.StoryItem
import unnamed.ProfileCardItem
import unnamed.UserSettingPage
import unnamed.lazyNone

class AboutMeFragment: BaseComposeFragment() {
    /**
     * Resolved on first read, which happens in onViewCreated, and cast to
     * HomeUserProfileViewModel.
     */
    private val viewModelLazy = lazyNone {
        getViewModel(HomeUserProfileViewModel::class.java, true) as HomeUserProfileViewModel
    }

    private val profileData = MutableLiveData<IrlUserInfoState?>(null)
    val profileLiveData: LiveData<IrlUserInfoState?> = profileData
    /**
     * Starts as State.None so the song card draws as idle before any player event arrives.
     */
    private val moreInfoState = MutableLiveData<IRLUserMoreInfoView.TrackState?>(IRLUserMoreInfoView.TrackState(MediaPlayer2.State.None))
    private val userList = MutableLiveData<List<ProfileCardItem>?>(null)

    /**
     * The !! throws if the fragment was built without a "uid" argument; newInstance always
     * supplies one.
     */
    private val userIdLazy = lazyNone { requireArguments().getString("uid")!! }
    private val userId: String get() = userIdLazy.value
    private val profileViewModel: HomeUserProfileViewModel get() = viewModelLazy.value

    // Only the track shown on this profile keeps its playback state; any other track resets it.
    private fun updateMoreInfoState(state: MediaPlayer2.Event?) {
        // If no event has arrived and the profile has no track, both URLs are null and compare
        // equal, so the first branch runs and still yields State.None.
        val preview = state?.url
        val previewUrl = profileLiveData.value?.songCard?.track?.url

        moreInfoState.value =
            if (preview == previewUrl) {
                IRLUserMoreInfoView.TrackState(state?.playState ?: MediaPlayer2.State.None)
            } else {
                IRLUserMoreInfoView.TrackState(MediaPlayer2.State.None)
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AppLogger.log("Base") { "onCreateView ${this::class.simpleName}" }
        return NestedScrollView(requireContext()).apply {
            addView(ComposeView(requireContext()).apply {
                // Disposes the composition when the view tree's lifecycle is destroyed, so the
                // content does not outlive the fragment's view.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                setContent(this@AboutMeFragment.createContent())
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading starts before the collectors below, which react to the flows this call fills.
        profileViewModel.loadAndCacheProfile(userId)
        launch {
            // The filter reads irlFeed at each emission. Once a feed exists, current-user updates
            // are dropped so they cannot overwrite the fuller feed-based state. A null result maps
            // to null and clears profileData, and distinctUntilChanged skips equal states.
            profileViewModel.currentUserFlow.map { it.result }.filter { profileViewModel.screenStateFlow.value.irlFeed == null }.map { user ->
                user?.let {
                    createMoreInfoStateFromUserInfo(user, null, user.coverUrl(), user.mbti(), true)
                }
            }.distinctUntilChanged().collectLatest { profileData.value = it }
        }
        launch {
            profileViewModel.screenStateFlow.collectLatest {
                // Stays null unless irlState is SUCCESS and showIRLStories is true. For example,
                // while stories are still loading or hidden, userList is null.
                userList.value = it.takeIf { it.irlState.result == LoadState.SUCCESS && it.showIRLStories }?.stories?.result
                it.irlFeed?.let { content ->
                    val userInfoState = UserContext.getOrRestoreContext().ensureUserInfoState().value
                    val user: User = content.user
                    val track: IRLTrack? = content.track
                    val previewCoverUrl = userInfoState?.coverUrl()
                    val previewMbti = userInfoState?.mbti()

                    // Viewing your own profile gives no relation. For anyone else, the feed's
                    // filterRelation is copied with its display text taken from the user's
                    // relationshipType.
                    val localRelation = if (UserContext.isCurrentUser(userId)) null else content.filterRelation.copy(
                        relationTypeDisplay = content.user.relationshipType?.getDisplayByShownId()
                    )
                    // Selected languages come from the local user info only on one's own profile;
                    // otherwise this is null.
                    val localLanguages = userInfoState.takeIf { UserContext.isCurrentUser(userId) }?.selectedLanguages
                    profileData.value = createMoreInfoState(user, track, previewCoverUrl, previewMbti, true, localRelation, localLanguages)
                }
            }
        }

        // Bound to viewLifecycleOwner, so events stop updating the card once the view is
        // destroyed.
        PlayerManager.get().eventsLiveData().observe(viewLifecycleOwner) { event ->
            updateMoreInfoState(event)
        }
    }

    override fun createContent(): @Composable () -> Unit {
        return {
            // Recomposes whenever profileData is set; nothing is drawn while it is null.
            val data = profileLiveData.observeAsState().value
            Box(Modifier.nestedScroll(rememberNestedScrollInteropConnection()).padding(horizontal = 12.dp), contentAlignment = Alignment.TopStart) {
                // The context menu is hidden on one's own profile. Reporting uses the uid in the
                // loaded profile state, while sharing builds its link from the uid argument.
                data?.let { state ->
                    val moreInfoState = moreInfoState.observeAsState().value
                    // AboutMe (in the build) takes no story row: userList and joining a story
                    // (Router.toStoryEditor(null, storyId, scene = true, uid = inviter)) wait on it.
                    AboutMe(Modifier, state, moreInfoState ?: IRLUserMoreInfoView.TrackState(MediaPlayer2.State.None),
                        showContextMenu = !UserContext.isCurrentUser(userId),
                        onContextMenuClick = {
                            profileLiveData.value?.uid?.let { stringId ->
                                ReportRulesPickerSheet.show(parentFragmentManager, UserSettingPage.USER, stringId)
                            }
                        },
                        onShare = {
                            // 推荐给好友
                            Analytics2.logEvent("othersRecommendClick")
                            ShareToSheet.show(parentFragmentManager, title = "", url = ShareLinks.buildUserShareLink(userId), "UserAboutMe")
                        },
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Creates the fragment with the uid stored in its arguments, where userIdLazy reads it.
         */
        fun newInstance(userId: String): AboutMeFragment {
            val fragment = AboutMeFragment()
            fragment.arguments = Bundle().apply { putString("uid", userId) }
            return fragment
        }
    }
}
