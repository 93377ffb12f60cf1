package unnamed

import android.net.Uri
import androidx.core.view.isVisible
import pdb.app.base.wigets.post.BaseAudioView
import pdb.app.repo.audios.Audio

/**
 * Shows an audio of a post or reply in [view], or hides the view when there is none.
 */
object AudioBinder {
    fun bind(audio: Any?, view: BaseAudioView) {
        val item = audio as? Audio
        if (item == null) {
            view.reset()
            view.isVisible = false
            return
        }
        view.setSource(Uri.parse(item.url))
        view.setDuration(item.duration.toFloat())
        view.isVisible = true
    }
}

/**
 * Same as [AudioBinder.bind].
 */
fun bindAudio(audio: Any?, view: BaseAudioView) = AudioBinder.bind(audio, view)
