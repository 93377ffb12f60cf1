package unnamed

/** Code point helpers for splitting text into grapheme clusters. */
object CodePointUtils {
    /** How many UTF-16 chars the code point takes (1, or 2 for a surrogate pair). */
    fun width(codePoint: Int): Int = Character.charCount(codePoint)

    /** The code point starting at the UTF-16 [index] of [str]. */
    fun codePointAt(str: CharSequence, index: Int): Int = Character.codePointAt(str, index)
}
