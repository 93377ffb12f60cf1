/*
 * Maps each preference UiState to a pair of showGenderPopup and showLGBTQPopup flags and forwards
 * it downstream. Nothing is filtered, so equal pairs repeat.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.user.irl.preference.IRLPreferenceViewModel
import unnamed.ValuePair

class PreferenceStateCollector(
    private val collector: FlowCollector<ValuePair<Boolean, Boolean>>,
) : FlowCollector<IRLPreferenceViewModel.UiState> {
    override suspend fun emit(value: IRLPreferenceViewModel.UiState) {
        collector.emit(ValuePair(value.showGenderPopup, value.showLGBTQPopup))
    }
}
