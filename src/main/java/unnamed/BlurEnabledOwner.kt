package unnamed

/**
 * A list that decides whether its profile cards show translated (blur-enabled) names.
 */
interface BlurEnabledOwner {
    fun getBlurEnabled(): Boolean
}
