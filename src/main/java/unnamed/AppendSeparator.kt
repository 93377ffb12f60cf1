package unnamed

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/** Appends the " · " that separates two parts of a row's subtitle, in the subtitle's grey. */
fun SpannableStringBuilder.appendSeparator(context: Context): SpannableStringBuilder =
    append(" · ", ForegroundColorSpan(context.getColorCompat(pdb.app.base.R.color.gray_04)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
