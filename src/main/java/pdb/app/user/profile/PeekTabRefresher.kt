/*
 * When a community post changes, rereads the current profile data and refreshes the peek tab
 * counts. It then moves the selection off tab one and refreshes the add button. Nothing happens
 * while no profile is loaded.
 */
package pdb.app.user.profile

import pdb.app.repo.community.CommunityPost
import pdb.app.repo.profile.ProfileData

class PeekTabRefresher(private val fragment: ProfileDetailFragment) : (CommunityPost) -> Unit {

    override fun invoke(onChanged: CommunityPost) {
        refresh(onChanged)
    }

    fun refresh(onChanged: CommunityPost) {
        val profileData: ProfileData = fragment.profileViewModel.profileDataFlow.value.result ?: return
        val profile = profileData.profile
        fragment.binding.peekTab.updateCounts(
            if (profile.allowCommenting) profileData.commentCount() else -1,
            if (profileData.allowBoardConnecting) profileData.postCount() else -1
        )
        // Unlike AnalysisCollector, this always deselects tab one, even after a manual tap.
        fragment.binding.peekTab.setTabOneSelected(false)
        fragment.refreshAddButton()
    }
}
