/*
 * Exposes one shared instance through fallback; each construction calls f(true), and M always
 * returns ff4.a_2.a.
 */
package unnamed

class FallbackBuiltIns : d63(hd3("FallbackBuiltIns")) {
    init {
        f(true)
    }

    override fun M(): ff4.a_2 {
        return ff4.a_2.a
    }

    companion object {
        val fallback: d63
            get() = INSTANCE

        private val INSTANCE: d63 = FallbackBuiltIns()
    }
}
