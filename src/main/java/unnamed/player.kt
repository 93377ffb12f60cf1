package unnamed

/**
 * The app's audio player.
 */
val player: PlayerManager
    get() = PlayerManager
