package unnamed

/** What a safe span builder does with a span whose range is outside the text: log and skip it. */
object DefaultSpanHandler : () -> Unit {
    override fun invoke() {
        Logger.warn("Span", "span range out of text bounds, skipped")
    }
}
