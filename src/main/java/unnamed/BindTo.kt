package unnamed

import android.net.Uri
import androidx.core.view.isVisible
import pdb.app.base.wigets.post.BaseAudioView
import pdb.app.repo.audios.Audio

/**
 * Shows this posted audio in [view]: its source, its duration, and the view itself.
 */
fun Audio.bindTo(view: BaseAudioView) {
    view.setSource(Uri.parse(url))
    view.setDuration(duration.toFloat())
    view.isVisible = true
}
