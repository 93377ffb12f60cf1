/*
 * Cold flow that maps each upstream preference UI state to a (showGenderPopup, showLGBTQPopup)
 * pair; each collection collects the upstream anew.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.user.irl.preference.IRLPreferenceViewModel

/**
 * 把[showGenderPopup, showLGBTQPopup]转换成[Flow<Pair<Boolean, Boolean>>]
 * */
internal class PreferenceStateFlow(private val upstream: Flow<IRLPreferenceViewModel.UiState>) : Flow<Pair<Boolean, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Pair<Boolean, Boolean>>) {
        // No deduplication happens here, so identical consecutive pairs are each emitted.
        upstream.collect {
            collector.emit(Pair(it.showGenderPopup, it.showLGBTQPopup))
        }
    }
}
