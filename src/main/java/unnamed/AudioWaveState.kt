package unnamed

import androidx.annotation.ColorInt
import pdb.app.base.wigets.post.AudioWaveView

/** How a song card draws its sound wave: the bars of [waveFactory] in [color]. */
data class AudioWaveState(
    val waveFactory: AudioWaveView.WaveFactory,
    @ColorInt val color: Int,
)
