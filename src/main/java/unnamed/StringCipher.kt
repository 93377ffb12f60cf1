package unnamed

/**
 * Stands in for the app's hidden-string table. Hidden strings are not decoded here: there is no
 * table and no key, and [decode] gives an empty string, so a caller sends nothing in its place and
 * gets its server's default.
 */
object StringCipher {
    @JvmStatic
    fun decode(id: Int): String = ""
}
