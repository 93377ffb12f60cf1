/*
 * Forwards each preview load state to the fragment's load-state view.
 */
package pdb.app.user.irl.editor

import unnamed.LoadState

internal class ObserverRegistrar(private val fragment: StoryEditorFragment) : (LoadState) -> Unit {
    override fun invoke(state: LoadState) {
        fragment.binding.loadStateView.setState(state)
    }
}
