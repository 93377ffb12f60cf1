/*
 * Presents the preference UiState stream as popup-flag pairs. Each collect runs the upstream
 * through PreferenceStateCollector, giving the pair type PopupVisibilityHandler takes.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.user.irl.preference.IRLPreferenceViewModel
import unnamed.ValuePair

class PreferenceStateFlow(
    private val upstream: Flow<IRLPreferenceViewModel.UiState>,
) : Flow<ValuePair<Boolean, Boolean>> {
    override suspend fun collect(collector: FlowCollector<ValuePair<Boolean, Boolean>>) {
        upstream.collect(PreferenceStateCollector(collector))
    }
}
