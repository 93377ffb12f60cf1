package unnamed

/**
 * A touchable link span whose underline can be switched.
 */
interface Underlinable : LongClickableSpan {
    fun setUnderlined(underlined: Boolean)
}
