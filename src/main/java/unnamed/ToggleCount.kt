/*
 * Pairs an on/off flag with a count; EMPTY is the off, zero default.
 */
package unnamed

class ToggleCount(val enabled: Boolean, val count: Int) {

    companion object {
        val EMPTY = ToggleCount(false, 0)
    }
}
