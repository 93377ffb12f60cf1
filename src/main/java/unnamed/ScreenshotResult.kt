package unnamed

import android.graphics.Bitmap

/**
 * What the story editor's display captured of its current page: the page, and the page as drawn
 * (null while its image has not loaded).
 */
data class ScreenshotResult(
    val page: EditorStoryItem,
    val bitmap: Bitmap?,
)
