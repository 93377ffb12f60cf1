package unnamed

/** Told when a span is removed from an edited text (e.g. a mention). */
interface SpanRemovedListener {
    fun onSpanRemoved(span: Any)
}
