package unnamed

import android.content.Context
import android.graphics.PointF
import android.util.Size
import pdb.app.user.irl.editor.widgets.sticker.StorySticker
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Sizes the story editor works in: the screen, the mask editor as last drawn, and hit tests of
 * stickers in screen coordinates.
 */
object ScreenMetrics {
    private var maskEditorSize: Size? = null

    /** The screen size in pixels. */
    val screenSize: Size
        get() {
            val metrics = AppContext.get().resources.displayMetrics
            return Size(metrics.widthPixels, metrics.heightPixels)
        }

    fun screenSize(): Size = screenSize

    /** Width and height of the screen in pixels. */
    fun getScreenSize(context: Context): IntArray = DensityUtils.getScreenSize(context)

    fun setMaskEditorSize(size: Size) {
        maskEditorSize = size
    }

    /** The mask editor's size when it was last drawn, or null before that. */
    fun getMaskEditorSize(): Size? = maskEditorSize

    /**
     * True when [point] falls inside the sticker's rotated and scaled box grown by [spacing] on
     * every side.
     */
    fun isInside(sticker: StorySticker, point: PointF, spacing: Number): Boolean {
        val angle = Math.toRadians(-sticker.rotation.toDouble())
        val dx = (point.x - sticker.centerPoint.x).toDouble()
        val dy = (point.y - sticker.centerPoint.y).toDouble()
        val localX = dx * cos(angle) - dy * sin(angle)
        val localY = dx * sin(angle) + dy * cos(angle)
        val halfWidth = sticker.size.width * sticker.scale / 2.0 + spacing.toDouble()
        val halfHeight = sticker.size.height * sticker.scale / 2.0 + spacing.toDouble()
        return abs(localX) <= halfWidth && abs(localY) <= halfHeight
    }

    /** True when [point] falls inside the sticker's own box. */
    fun isTouchInside(sticker: StorySticker, point: PointF): Boolean = isInside(sticker, point, 0f)
}
