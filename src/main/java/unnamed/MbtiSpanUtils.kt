@file:JvmName("MbtiSpanUtils")

package unnamed

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import pdb.app.base.R

/**
 * Appends the personality icon that the MBTI text after it is read with; [leadingSpace] puts a
 * space between what is already there and the icon.
 */
@JvmOverloads
fun SpannableStringBuilder.appendMbtiIcon(context: Context, leadingSpace: Boolean = true) {
    if (leadingSpace) append(" ")
    val start = length
    append(" ")
    setSpan(
        IconSpan(context, R.drawable.ic_irl_personality, ValuePair(DensityUtils.toPx(12), DensityUtils.toPx(12))),
        start, length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    append(" ")
}
