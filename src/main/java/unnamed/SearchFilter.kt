/*
 * Treats a size as oversized only when both dimensions exceed 100 px. A dimension that is not in
 * pixels counts as Int.MAX_VALUE.
 */
package unnamed

class SearchFilter(config: SearchFilterConfig) : FilterPolicy {
    override fun isOversized(nq: Size2): Boolean {
        return (nq.widthValue as? Dimension.Px)?.px ?: Int.MAX_VALUE > 100 &&
                (nq.heightValue as? Dimension.Px)?.px ?: Int.MAX_VALUE > 100
    }

    override fun isAvailable() = AvailabilityCounter.hasAvailable(null)
}
