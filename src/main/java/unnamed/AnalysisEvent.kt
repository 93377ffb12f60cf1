package unnamed

import pdb.app.repo.analysis.ProfileAnalysis

/**
 * One step of sending a reply on the analysis (comment) detail screen, built from the view
 * model's [CommentStatus]: while the request runs the state is loading; when it ends, [analysis]
 * is the created reply, or null when the send failed. [position] is the adapter row of the
 * comment that was answered, or -1 for a reply to the analysis itself.
 */
class AnalysisEvent(
    private val status: CommentStatus,
    private val loadState: LoadState = if (status.result != null) LoadState.SUCCESS else LoadState.ERROR,
) {
    /** The load state of the send, with the check the screen needs. */
    class State(val loadState: LoadState) {
        fun isLoading(): Boolean = loadState == LoadState.LOADING
    }

    @Volatile
    private var acknowledged = false

    fun state(): State = State(loadState)

    /** Marks the event as handled by the screen, so a re-collected state is not applied twice. */
    fun acknowledge() {
        acknowledged = true
    }

    fun isAcknowledged(): Boolean = acknowledged

    fun position(): Int = status.position

    /** The created reply, or null when the send failed. */
    fun analysis(): ProfileAnalysis? = status.result as? ProfileAnalysis

    /** What was sent. */
    fun info() = status.info
}
