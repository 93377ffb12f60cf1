/*
 * Stops the assigned AudioWaveView's animation on dispose; audioWaveView must be set first, or
 * dispose throws.
 */
package pdb.app.compose.widgets

import androidx.compose.runtime.DisposableEffectResult
import pdb.app.base.wigets.post.AudioWaveView

class CpAudioWaveViewDisposable: DisposableEffectResult {

    lateinit var audioWaveView: AudioWaveView

    override fun dispose() {
        audioWaveView.stopAnimation()
    }
}
