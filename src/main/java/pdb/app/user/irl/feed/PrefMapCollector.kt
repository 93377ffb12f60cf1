/*
 * Turns each emitted IRLPreferenceViewModel.UiState into a Pair of gender-popup and LGBTQ-popup
 * flags.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.user.irl.preference.IRLPreferenceViewModel

class PrefMapCollector(private val downstream: FlowCollector<Any>) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // A value of any other type throws ClassCastException here.
        val uiState = value as IRLPreferenceViewModel.UiState
        downstream.emit(Pair(uiState.getShowGenderPopup(), uiState.getShowLGBTQPopup()))
    }
}
