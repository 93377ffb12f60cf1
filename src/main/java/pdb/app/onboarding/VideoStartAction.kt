/*
 * Starts video playback, sending any thrown error to recordException instead of letting it
 * propagate.
 */
package pdb.app.onboarding

import android.widget.VideoView
import unnamed.recordException

internal class VideoStartAction(
    private val view: VideoView,
) : () -> Unit {
    override fun invoke() {
        runCatching { view.start() }
            .onFailure {
                it.recordException()
            }
    }
}
