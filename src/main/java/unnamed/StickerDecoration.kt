package unnamed

import android.graphics.Canvas
import android.text.Layout
import android.text.TextPaint

/**
 * The laid-out text of a story label, drawn at the label's text origin.
 */
class StickerDecoration(private val layout: Layout) {

    val width: Int get() = layout.width

    val height: Int get() = layout.height

    /** The paint the text is drawn with (its colour follows the label's text colour). */
    fun paint(): TextPaint = layout.paint

    fun draw(canvas: Canvas) {
        layout.draw(canvas)
    }

    companion object {
        fun fromLayout(layout: Layout): StickerDecoration = StickerDecoration(layout)
    }
}
