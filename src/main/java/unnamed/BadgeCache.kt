package unnamed

/** Whether a chat request still needs the user's accept or report, and whether that is loading. */
data class BadgeCache(
    val isAcceptRequired: Boolean,
    val isReportRequired: Boolean,
    val isLoading: Boolean,
)
