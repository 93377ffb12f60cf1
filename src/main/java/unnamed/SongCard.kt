/*
 * Describes a song card as an optional track plus the state for its audio wave. By default the
 * state uses a wave factory with three waves and fixed bar sizes, drawn in a green colour
 * resource.
 */
package unnamed

import pdb.app.base.R
import pdb.app.base.wigets.post.AudioWaveView
import pdb.app.repo.irl.IRLTrack

data class SongCard(
    val track: IRLTrack? = null,
    val state: AudioWaveState = AudioWaveState(
        object : AudioWaveView.WaveFactory {
            /**
             * The waves are converted from dp to pixels once, when the factory object is created.
             */
            override val waves: Array<AudioWaveView.Wave> = arrayOf(
                AudioWaveView.Wave(
                    7.dpToPx(),
                    0,
                    10.dpToPx()
                ),
                AudioWaveView.Wave(
                    16.dpToPx(),
                    -1,
                    28.dpToPx()
                ),
                AudioWaveView.Wave(
                    6.dpToPx(),
                    0,
                    8.dpToPx()
                ),
            )
            /**
             * Each getter below converts from dp again on every read, not once at creation.
             */
            override val width: Int
                get() = 2.dpToPx()
            override val gap2: Int
                get() = 3.dpToPx()
            override val minHeight2: Int
                get() = 2.dpToPx()
            override val maxHeight2: Int
                get() = 16.dpToPx()

        }
        , getColorCompat(appContext(), R.color.pbdgreen_04)
    )
)
