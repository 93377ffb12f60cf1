package pdb.app.base.wigets

import pdb.app.base.wigets.post.AudioWaveView

import unnamed.dp

/**
 * All sizes are dp converted to pixels, and getWaves builds a new array on every call.
 */
class WaveSpecImpl : AudioWaveView.WaveFactory {
    override fun getWaves() = arrayOf(
        AudioWaveView.Wave(
            color = 7.dp,
            defaultSizeRate = 0,
            maxHeightRate = 10.dp
        ),
        AudioWaveView.Wave(
            color = 16.dp,
            defaultSizeRate = -1,
            maxHeightRate = 28.dp
        ),
        AudioWaveView.Wave(
            color = 6.dp,
            defaultSizeRate = 0,
            maxHeightRate = 8.dp
        )
    )

    /**
     * The getter returns a fresh conversion each time.
     */
    override fun getGap2(): Int {
        return 3.dp
    }

    override fun getWidth(): Int {
        return 2.dp
    }

    override fun getMinHeight2(): Int {
        return 2.dp
    }

    override fun getMaxHeight2(): Int {
        return 16.dp
    }
}
