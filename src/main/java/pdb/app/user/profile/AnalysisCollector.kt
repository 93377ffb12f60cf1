/*
 * Reacts to each analysis detail from a flow by adding one to the current profile's comment count,
 * then refreshing the peek tab counts, the tab selection and the add button. A null detail or an
 * unloaded profile ends handling early.
 */
package pdb.app.user.profile

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.repo.profile.ProfileData

class AnalysisCollector(private val fragment: ProfileDetailFragment) : FlowCollector<AnalysisDetailData?> {

    override suspend fun emit(value: AnalysisDetailData?) {
        handle(value)
    }

    private fun handle(detail: AnalysisDetailData?) {
        if (detail == null) {
            return
        }
        val profileData: ProfileData = fragment.profileViewModel.profileDataFlow.value.result ?: return
        val profile = profileData.profile
        profileData.increaseCommentCount()
        // A count goes out as -1 when commenting or board connecting is not allowed.
        fragment.binding.peekTab.updateCounts(
            if (profile.allowCommenting) profileData.commentCount() else -1,
            if (profileData.allowBoardConnecting) profileData.postCount() else -1
        )
        if (!fragment.binding.peekTab.hasManualTap) {
            fragment.binding.peekTab.setTabOneSelected(true)
        }
        fragment.refreshAddButton()
    }
}
