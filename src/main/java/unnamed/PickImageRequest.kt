package unnamed

import github.leavesczy.matisse.Matisse

/**
 * The media-picker request the app's image pickers launch: one image unless more are asked for.
 */
object PickImageRequest {
    fun create(maxSelectable: Int = 1): Matisse = Matisse(maxSelectable = maxSelectable)
}
