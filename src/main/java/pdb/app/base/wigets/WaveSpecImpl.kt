/*
 * Supplies AudioWaveView's wave settings: three wave definitions and fixed dp sizes. Every
 * property is a getter, so each read builds a new array and converts the dp values again.
 */
package pdb.app.base.wigets

import pdb.app.base.wigets.post.AudioWaveView

import unnamed.dp

class WaveSpecImpl : AudioWaveView.WaveFactory {
    override val waves get() = arrayOf(
        AudioWaveView.Wave(
            initHeight = 7.dp,
            from = 0,
            change = 10.dp
        ),
        AudioWaveView.Wave(
            initHeight = 16.dp,
            from = -1,
            change = 28.dp
        ),
        AudioWaveView.Wave(
            initHeight = 6.dp,
            from = 0,
            change = 8.dp
        )
    )

    /**
     * Fixed spacing and bar width values, all given in dp and returned in pixels.
     */
    override val gap2: Int get() {
        return 3.dp
    }

    override val width: Int get() {
        return 2.dp
    }

    override val minHeight2: Int get() {
        return 2.dp
    }

    override val maxHeight2: Int get() {
        return 16.dp
    }
}
