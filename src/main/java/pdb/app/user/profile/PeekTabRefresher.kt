package pdb.app.user.profile

import pdb.app.repo.community.CommunityPost
import pdb.app.repo.profile.ProfileData

class PeekTabRefresher(private val fragment: ProfileDetailFragment) : (CommunityPost) -> Unit {

    override fun invoke(onChanged: CommunityPost) {
        refresh(onChanged)
    }

    /**
     * The changed post is not read; counts come from the current profile data. The first tab is
     * deselected even after a manual tap.
     */
    fun refresh(onChanged: CommunityPost) {
        val profileData: ProfileData = ProfileDetailFragment.profileViewModelOf(fragment).profileDataFlow.value.result ?: return
        val profile = profileData.profile
        ProfileDetailFragment.bindingOf(fragment).peekTab.updateCounts(
            if (profile.allowCommenting) profileData.commentCount() else -1,
            if (profileData.allowBoardConnecting) profileData.postCount() else -1
        )
        ProfileDetailFragment.bindingOf(fragment).peekTab.setTabOneSelected(false)
        ProfileDetailFragment.refreshAddButtonOf(fragment)
    }
}
