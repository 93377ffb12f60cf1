package unnamed

import github.leavesczy.matisse.Matisse

/**
 * The media-picker request the app's image pickers launch: one image.
 */
object PickImageRequest {
    fun create(): Matisse = Matisse(maxSelectable = 1)
}
