/*
 * Holds the shared state of a canvas sticker: rotation, scale, center point and size, which
 * subclasses read in draw, plus capability flags fixed at construction. centerPoint starts at the
 * middle of the screen.
 */
package pdb.app.user.irl.editor.widgets.sticker

import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.Size
import androidx.annotation.Keep
import unnamed.ScreenMetrics

abstract class StorySticker(
    val id: String,
    originalSize: Size,
    val drawable: Drawable? = null,
    val canScaleAndRotate: Boolean = true,
    val canRotate: Boolean = true,
    val canScrollHorizontally: Boolean = true,
    val canScrollVertically: Boolean = true
) {
    @Keep
    var rotation: kotlin.Float = 0f
    @Keep
    open var scale: kotlin.Float = 1f
    var initialScale: kotlin.Float = 1f
    @Keep
    var centerPoint: PointF = PointF(ScreenMetrics.screenSize().width / 2f, ScreenMetrics.screenSize().height / 2f)
    open var size: Size = originalSize
    /**
     * The drawable is invalidated only on a real change, so setting the same value twice causes no
     * redraw.
     */
    var selected: Boolean = true
        set(value) {
            if (value != field) {
                field = value
                drawable?.invalidateSelf()
            }
        }

    abstract fun draw(canvas: Canvas)
}
