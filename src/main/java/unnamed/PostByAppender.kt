/*
 * Appends the common_post_by wording string in gray, then one plain space, to a
 * SpannableStringBuilder; it is a function object so it can be passed wherever a
 * (SpannableStringBuilder) -> Unit is expected.
 */
package unnamed

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import pdb.app.wording.R as WordingR

class PostByAppender(private val context: Context) : (SpannableStringBuilder) -> Unit {
    override fun invoke(builder: SpannableStringBuilder) {
        builder.run {
            // The start is taken before appending so the color span covers only the label, and the
            // trailing space appended afterwards stays outside it.
            val start = length
            val color = context.getColorCompat(pdb.app.base.R.color.gray_04)
            val span = ForegroundColorSpan(color)
            append(context.getString(WordingR.string.common_post_by))
            setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            append(" ")
        }
    }
}
