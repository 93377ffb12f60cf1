/*
 * Stops playback when the effect is disposed; a null view or a failing stop is caught and ignored.
 */
package pdb.app.onboarding

import android.widget.VideoView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class VideoViewDisposable(
    private val state: MutableState<VideoView?>,
) : DisposableEffectResult {
    override fun dispose() {
        runCatching { state.value!!.stopPlayback() }
    }
}
