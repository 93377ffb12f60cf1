package unnamed

import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpanWatcher
import android.text.Spanned

/**
 * Watches the spans of an edited text and tells [listener] of each removed span that [watches]
 * accepts (e.g. a mention whose text was partly deleted).
 */
class SpanChangeWatcher(
    private val listener: SpanRemovedListener,
    private val watches: (Any) -> Boolean,
) : SpanWatcher {
    override fun onSpanAdded(text: Spannable, what: Any, start: Int, end: Int) = Unit

    override fun onSpanRemoved(text: Spannable, what: Any, start: Int, end: Int) {
        if (watches(what)) listener.onSpanRemoved(what)
    }

    override fun onSpanChanged(text: Spannable, what: Any, ostart: Int, oend: Int, nstart: Int, nend: Int) = Unit
}

/** Makes the editable text of an EditText with [watcher] spread over the whole text. */
class SpannableEditFactory(private val watcher: SpanChangeWatcher) : Editable.Factory() {
    override fun newEditable(source: CharSequence): Editable = SpannableStringBuilder(source).also {
        it.setSpan(watcher, 0, it.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }
}
