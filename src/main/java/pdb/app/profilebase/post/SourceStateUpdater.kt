/*
 * Sets the source-state view's state value, replacing the previous SourceState.
 */
package pdb.app.profilebase.post

import pdb.app.profilebase.databinding.ViewPsotCommentSourceContentBinding
import unnamed.SourceState

private fun updateSourceState(
    sourceBinding: ViewPsotCommentSourceContentBinding,
    state: SourceState
) {
    sourceBinding.sourceStateView.state.value = state
}
