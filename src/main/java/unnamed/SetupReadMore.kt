package unnamed

import android.text.TextUtils
import android.widget.TextView

/**
 * Shows at most [maxLines] lines of a long text, ending the last one with an ellipsis; the whole
 * text is read on the comment's own page.
 */
fun TextView.setupReadMore(maxLines: Int = 6) {
    this.maxLines = maxLines
    ellipsize = TextUtils.TruncateAt.END
}
