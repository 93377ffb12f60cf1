package unnamed

/**
 * The foreground/background listener type of ForegroundDetector.
 */
object ListenerType {
    /**
     * The listener as the detector's listener type (the detector keeps them untyped).
     */
    fun cast(listener: Any?): Any? = listener
}
