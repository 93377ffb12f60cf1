package unnamed

/**
 * The image preview [previewId] now shows the image at [index] of the post's images, so the grid
 * gives that cell the shared transition for the return animation.
 */
data class PreviewPositionEvent(
    val previewId: String,
    val index: Int,
) : BusEvent
