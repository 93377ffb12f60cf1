/*
 * Handles a span leaving the edit text. For a mention span, it refreshes the span's offsets
 * against the current text, then deletes from charStart to charStart plus getByteLength minus one.
 * Errors are printed and swallowed.
 */
package pdb.app.chat

import pdb.app.base.span.MentionSpan
import pdb.app.base.wigets.PBDEditTextView
import unnamed.SpanRemovedListener

class MentionSpanRemover(
    private val view: PBDEditTextView
) : SpanRemovedListener {
    override fun onSpanRemoved(span: Any) {
        if (span is MentionSpan) {
            try {
                span.updateOffsets(view.editableText)
                if (span.getByteLength() > 0) {
                    view.editableText.delete(
                        span.charStart,
                        span.charStart + span.getByteLength() - 1
                    )
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
