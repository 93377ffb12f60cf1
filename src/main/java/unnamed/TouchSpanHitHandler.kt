package unnamed

/**
 * A view told whether the current touch is on one of its spans (and not on the view itself).
 */
interface TouchSpanHitHandler {
    fun setTouchSpanHit(hit: Boolean)
}
