package unnamed

object RemoteConfigStore {
    /** The remote config once fetched; null until then. */
    fun configFlow() = RemoteConfigManager.remoteConfigFlow
}
