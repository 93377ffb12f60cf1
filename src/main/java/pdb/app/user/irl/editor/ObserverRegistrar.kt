package pdb.app.user.irl.editor

import unnamed.LoadState2

internal class ObserverRegistrar(private val fragment: StoryEditorFragment) : (LoadState2) -> Unit {
    override fun invoke(state: LoadState2) {
        // Forwards each preview load state unchanged to the load state view.
        fragment.binding.loadStateView.setState(state)
    }
}
