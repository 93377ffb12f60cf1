package unnamed

/** The range-error handler the follow-state labels build their spans with. */
val DefaultSeparator: () -> Unit = DefaultSpanHandler
