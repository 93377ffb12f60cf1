/*
 * ViewModel holding share and analysis state as plain mutable fields plus two state flows that
 * start as null and are exposed read-only. updateShare and setAnalysis are the only writers of
 * those flows; the remaining fields are set directly by callers.
 */
package pdb.app.profilebase

import androidx.lifecycle.ViewModel
import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.repo.profile.ProfileData
import kotlinx.coroutines.flow.StateFlow
import unnamed.BoardItem
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.StateFlows

class ProfileShareState : ViewModel() {
    var selectedIndex: Int? = null
    var isShareVisible: Boolean = false

    private val shareState: MutableStateFlow<BoardItem?> = StateFlows.create(null)
    val shareFlow: StateFlow<BoardItem?> = shareState

    private val analysisState: MutableStateFlow<AnalysisDetailData?> = StateFlows.create(null)
    val analysisFlow: StateFlow<AnalysisDetailData?> = analysisState

    var profileData: ProfileData? = null

    var items: List<*>? = null

    fun updateShare(event: BoardItem?, visible: Boolean, source: String? = null) {
        // Source and visibility are assigned before the event is published, so collectors of
        // shareFlow read matching values; setting an event equal to the current one emits nothing.
        this.source = source
        this.isShareVisible = visible
        shareState.value = event
    }

    var source: String? = null

    fun setAnalysis(analysis: AnalysisDetailData) {
        analysisState.value = analysis
    }
}
