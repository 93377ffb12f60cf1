package unnamed

/** The app's MAX ad units; the ids are the placeholders the app is configured with. */
enum class AdUnit(val id: String) {
    MAX_REWARDED("YOUR_REWARDED_AD_UNIT_ID"),
    MAX_INTER("YOUR_INTERSTITIAL_AD_UNIT_ID"),
}
