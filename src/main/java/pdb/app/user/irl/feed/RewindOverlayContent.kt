/*
 * Composable body for an animated visibility block that renders an ActionOverlay from the overlay
 * actions state. Taps on the overlay go to a RewindActionHandler bound to the same fragment, so
 * chat and rewind choices reach perf.
 */
package pdb.app.user.irl.feed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import unnamed.ActionOverlay

class RewindOverlayContent(
    private val state: FeedsPagerFragmentPerf.OverlayActionsState,
    private val perf: FeedsPagerFragmentPerf
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope, composer: Composer, changed: Int) {
        // The trace start and end calls wrap the overlay only while Compose tracing is active.
        if (isTraceInProgress()) {
            traceEventStart(1293133456, changed, -1, "pdb.app.user.irl.feed.FeedsPagerFragmentPerf.setupOverlayActions.<anonymous>.<anonymous>.<anonymous> (FeedsPagerFragmentPerf.kt:675)")
        }
        // Title, actions, background image and action title all come from state, and a new handler
        // is created on each composition.
        ActionOverlay(null, state.getTitle(), state.getActions(), state.getBgImageModel(), state.getActionTitle(), RewindActionHandler(perf), composer, 4608, 1)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
