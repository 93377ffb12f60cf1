package unnamed

/**
 * An audio player, and the states it reports for the track it plays.
 */
interface MediaPlayer2 {

    enum class State {
        None,
        Loading,
        Playing,
        Paused,
    }

    /**
     * The player's state for the track at url (a web url or a file path).
     */
    data class Event(val url: String?, val playState: State)

    /**
     * Stops playback and frees the player.
     */
    fun release()
}
