package unnamed

/**
 * A list that can show its names translated into the app's language.
 */
interface LocalizedAdapter {
    fun isLocalized(): Boolean

    fun setLocalized(value: Boolean)
}
