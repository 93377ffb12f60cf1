/*
 * Tracks one pressed ClickableSpan through a touch gesture. DOWN on a span presses it and records
 * the time, and MOVE releases it once the finger leaves that span. UP fires onClick, or
 * onLongClick for a LongClickableSpan held at least the long-press timeout, but only if the finger
 * is lifted on the same span. press and release keep the span's pressed flag, the widget's
 * span-hit flag and the buffer's selection in step, and each invalidates the widget to redraw. The
 * returned Boolean tells the caller whether the event was consumed.
 */
package unnamed

import android.os.SystemClock
import android.text.Selection
import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.TextView

/**
 * Click and long click on the spans of a TextView: the touched span shows pressed and gets the
 * click (or the long click, when held long enough) if the finger is lifted on it.
 */
class LinkTouchHandler {

    /**
     * The span touched at DOWN; null means no gesture is tracked, so MOVE and UP then return false
     * and leave the event to others.
     */
    private var pressedSpan: ClickableSpan? = null
    private var downTime = 0L

    fun handleTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val span = TextViewUtils.findSpanAt(widget, buffer, event, ClickableSpan::class.java)
                if (span == null) {
                    // A DOWN off any span clears a span left pressed by an earlier gesture that
                    // got no UP or CANCEL.
                    release(widget, buffer)
                    return false
                }
                press(widget, buffer, span)
                downTime = SystemClock.uptimeMillis()
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val pressed = pressedSpan ?: return false
                if (TextViewUtils.findSpanAt(widget, buffer, event, ClickableSpan::class.java) !== pressed) {
                    release(widget, buffer)
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                val pressed = pressedSpan ?: return false
                // Compared by identity, so lifting over another span or plain text releases
                // without any click.
                val onSpan = TextViewUtils.findSpanAt(widget, buffer, event, ClickableSpan::class.java) === pressed
                // Released first, so the pressed look and selection are already cleared when the
                // callback runs.
                release(widget, buffer)
                if (onSpan) {
                    val held = SystemClock.uptimeMillis() - downTime
                    // Example: with a 500 ms timeout, a 600 ms hold on a LongClickableSpan
                    // long-clicks, while a 300 ms hold, or any hold on a plain ClickableSpan,
                    // clicks.
                    if (pressed is LongClickableSpan && held >= ViewConfiguration.getLongPressTimeout()) {
                        pressed.onLongClick(widget)
                    } else {
                        pressed.onClick(widget)
                    }
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                // CANCEL consumes the event only when a span was pressed.
                val had = pressedSpan != null
                release(widget, buffer)
                return had
            }
        }
        return false
    }

    private fun press(widget: TextView, buffer: Spannable, span: ClickableSpan) {
        pressedSpan = span
        (span as? LongClickableSpan)?.setPressed(true)
        (widget as? TouchSpanHitHandler)?.setTouchSpanHit(true)
        Selection.setSelection(buffer, buffer.getSpanStart(span), buffer.getSpanEnd(span))
        widget.invalidate()
    }

    private fun release(widget: TextView, buffer: Spannable) {
        // Returns early when nothing is pressed, so releasing twice or on a DOWN over plain text
        // changes nothing.
        val span = pressedSpan ?: return
        pressedSpan = null
        (span as? LongClickableSpan)?.setPressed(false)
        (widget as? TouchSpanHitHandler)?.setTouchSpanHit(false)
        Selection.removeSelection(buffer)
        widget.invalidate()
    }
}
