package unnamed

import android.graphics.Typeface
import android.text.Spanned
import android.view.MotionEvent
import android.widget.TextView

object TextViewUtils {

    /**
     * The typeface's family at weight (1..1000).
     */
    fun createWeightedTypeface(typeface: Typeface?, weight: Int, italic: Boolean): Typeface =
        Typeface.create(typeface ?: Typeface.DEFAULT, weight.coerceIn(1, 1000), italic)

    /**
     * The first span of type cls under the touch point of event, or null when the touch is off
     * the text.
     */
    fun <T> findSpanAt(textView: TextView, text: Spanned, event: MotionEvent, cls: Class<T>): T? {
        val layout = textView.layout ?: return null
        val x = event.x - textView.totalPaddingLeft + textView.scrollX
        val y = event.y - textView.totalPaddingTop + textView.scrollY
        if (y < 0 || y > layout.height) return null
        val line = layout.getLineForVertical(y.toInt())
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return null
        val offset = layout.getOffsetForHorizontal(line, x)
        return text.getSpans(offset, offset, cls).firstOrNull()
    }
}
