package unnamed

/**
 * Environment of this build: the googlePlay flavour, release build type.
 */
object AppEnv {
    private const val FLAVOR = "googlePlay"
    private const val BUILD_TYPE = "release"

    fun environment(): String = "$FLAVOR-$BUILD_TYPE"

    fun isDebug(): Boolean = BUILD_TYPE == "debug"

    /** Ads run in the googlePlay flavour; other flavours ship without the ads SDKs. */
    fun isAdsDisabled(): Boolean = FLAVOR != "googlePlay"

    fun flagPair(): Pair<String, String> = "flavor" to FLAVOR
}
