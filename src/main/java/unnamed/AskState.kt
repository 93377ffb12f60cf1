package unnamed

/**
 * The question being answered: its load [status], the heading and quoted question, whether the
 * notification hint shows ([premium]), and the rotating hints shown while waiting.
 */
data class AskState(
    val status: LoadState,
    val title: String,
    val content: String,
    val premium: Boolean,
    val hints: List<String>,
)
