package unnamed

/**
 * The app's shared audio player.
 */
fun playerManager(): PlayerManager = PlayerManager.getInstance()
