package unnamed

import android.os.Build

/**
 * Environment of this build: the googlePlay flavour, release build type.
 */
object AppEnv {
    private const val FLAVOR = "googlePlay"
    private const val BUILD_TYPE = "release"

    fun environment(): String = "$FLAVOR-$BUILD_TYPE"

    fun isDebug(): Boolean = BUILD_TYPE == "debug"

    /**
     * Ads stay off where no ads SDK can run: on a JVM test device (Robolectric reports the
     * "robolectric" fingerprint).
     */
    fun isAdsDisabled(): Boolean = Build.FINGERPRINT == "robolectric"

    fun flagPair(): Pair<String, String> = "flavor" to FLAVOR
}
