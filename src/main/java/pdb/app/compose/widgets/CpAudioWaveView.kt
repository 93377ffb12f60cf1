package pdb.app.compose.widgets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import pdb.app.base.wigets.PlayStateView
import unnamed.MediaPlayer2

/**
 * Creates a [PlayStateView] instance.
 *
 * The Composable function creates a new [PlayStateView] instance then uses
 * [AndroidView] to serve as the interop API between the View and Compose
 * methodologies.
 *
 * @param modifier The layout modifications to be applied to the view.
 * @param trackState The current state of the underlying player instance.
 */
@Composable
fun CpPlayStateView(
    modifier: Modifier = Modifier,
    trackState: MediaPlayer2.State,
) {
    val ctx = LocalContext.current
    // remember keeps one PlayStateView across recompositions, and the AndroidView factory hands
    // back that same instance.
    val instance = remember { PlayStateView(ctx) }

    // Keyed on Unit, so release runs once when this leaves composition, not on each trackState
    // change.
    DisposableEffect(Unit) {
        onDispose { instance.release() }
    }

    // Runs on every recomposition; any TrackState other than Playing or Loading shows None.
    instance.setState(
        when (trackState) {
            MediaPlayer2.State.Playing -> PlayStateView.State.Playing
            MediaPlayer2.State.Loading -> PlayStateView.State.Loading
            else -> PlayStateView.State.None
        }
    )

    AndroidView(
        factory = { instance },
        modifier = modifier
    )
}
