package unnamed

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan

/**
 * Sets off the personality text built so far (an author line's "INTJ - 4w5 - ...") in bold.
 */
object SpanFormatter {
    fun format(builder: SpannableStringBuilder, context: Context) {
        if (builder.isNotEmpty()) builder.setSpan(StyleSpan(Typeface.BOLD), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
