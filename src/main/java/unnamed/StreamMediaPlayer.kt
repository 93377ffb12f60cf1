/*
 * Wraps a media player with bookkeeping collections for stream URLs, retry counts, error counts,
 * pending requests, active IDs and per-stream status, plus a polling job. Disposal runs on the
 * user scope with the app dispatcher. It cancels the polling job, clears the four maps and the
 * pending-request list, and then releases the player.
 */
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class StreamMediaPlayer(
    private val mediaPlayer: MediaPlayer2,
    private val userScope: UserScope,
    private val isMarshmallowOrHigher: () -> Boolean,
    private val pollIntervalMs: Long = 50L,
) : Disposable {
    private val logger by taggedLogger("Chat:StreamMediaPlayer")

    private val streamUrls = mutableMapOf<StreamUrl, StreamKey>()
    private val retryCounts = mutableMapOf<StreamKey, Int>()
    private val errorCounts = mutableMapOf<MediaPlayerError, Int>()
    private val pendingRequests = mutableListOf<StreamId>()
    private val activeIds = mutableSetOf<StreamId>()
    private val statusByStream = mutableMapOf<StreamKey, StreamStatus>()
    private var playerState: PlayerState = PlayerState.UNSET
    private var job: Job? = null
    private var pollAttempt: Int = -1
    private var volume: Float = 1.0f

    override fun dispose() {
        // dispose returns before cleanup has run, because stopping, clearing and releasing all
        // happen inside the launched coroutine.
        userScope.launch(AppDispatchers.dispatcher) {
            logger.info { "[dispose] playerState: $playerState" }
            stopPolling()
            streamUrls.clear()
            retryCounts.clear()
            errorCounts.clear()
            statusByStream.clear()
            pendingRequests.clear()
            mediaPlayer.release()
        }
    }

    private fun stopPolling() {
        logger.verbose { "[stopPolling] no args" }
        // A null job is skipped, and the reference is left in place after cancelling.
        job?.apply { cancel() }
    }

    companion object
}
