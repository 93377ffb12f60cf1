/*
 * Fans each UI state out through consumeAndStore, with one handler per field. The fragment reacts
 * to loading, completion, preview and moderation results from a single collect call.
 */
package pdb.app.user.irl.editor

import androidx.lifecycle.Lifecycle
import unnamed.consumeAndStore

internal class StateCollectorCoroutine(
    private val lifecycle: Lifecycle,
    private val fragment: StoryEditorFragment,
    private val showBottomAction: Boolean,
) {
    fun collect(state: StoryEditorViewModel.UiState) {
        // Returns before any handler runs once the lifecycle is destroyed, because the handlers
        // read the fragment's binding and context.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return

        consumeAndStore(state.isDone, EnabledFlagRefresher(fragment))

        consumeAndStore(state.isLoading, UploadingStateHandler(fragment))

        consumeAndStore(state.previewLoadState, ObserverRegistrar(fragment))

        consumeAndStore(state.previewFeed, FeedStateRenderer(fragment, showBottomAction))

        consumeAndStore(state.noFaceDetected, NoFaceDialogShower(fragment))

        consumeAndStore(state.nsfwDetected, ContentBlockDialogShower(fragment))

        // nsfwDetected opens the dialog directly, while irlContentBlock reaches it through
        // TextSubmitHandler and showContentBlockDialog. Both paths skip empty text.
        consumeAndStore(state.irlContentBlock, TextSubmitHandler(fragment))
    }
}
