/*
 * Builds a DefaultBuiltIns over d63, calling f(false) at construction unless initializeBuiltIns is
 * false.
 */
package unnamed

class DefaultBuiltIns(initializeBuiltIns: Boolean = true): d63(hd3("DefaultBuiltIns")) {
    companion object {
        /**
         * Created once on first access, with f(false) run; later reads reuse it.
         */
        val instance: DefaultBuiltIns by lazy { DefaultBuiltIns() }
    }

    init {
        if(initializeBuiltIns) {
            f(false)
        }
    }
}
