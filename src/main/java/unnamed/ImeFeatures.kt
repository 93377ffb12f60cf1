package unnamed

/** Whether keyboard (IME) height changes are tracked and reported to screens. */
object ImeFeatures {

    @Volatile
    private var enabled = true

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun setEnabled(value: Boolean) {
        enabled = value
    }
}
