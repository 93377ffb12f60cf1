package unnamed

/** Readable forms of code points, for logs. */
object CodePointFormatter {
    /** The code point as "U+XXXX". */
    fun codePointText(codePoint: Int): String = "U+%04X".format(codePoint)
}
