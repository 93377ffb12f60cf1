package unnamed

/**
 * Puts native ad slots into paged lists: one [AdItem] after every [interval] items, counted
 * across pages of [pageSize], unless the user is ad free or the filler is disabled. [adSource]
 * is the ad loader the slots are filled from when they show.
 */
class AdFiller(
    val pageSize: Int = 15,
    private val interval: Int = 6,
    val adSource: Any? = null,
) {
    /** Items seen since the last slot, carried over from the previous page. */
    private var sinceLastAd = 0

    private var enabled = true

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /** Starts counting from the first page again. */
    fun reset() {
        sinceLastAd = 0
    }

    /** Inserts the ad slots of this page into [list] in place. */
    @Suppress("UNCHECKED_CAST")
    fun fillAds(list: MutableList<*>) {
        if (!enabled || AdPolicy.isAdFree() || interval <= 0) return
        val items = list as MutableList<Any?>
        var index = 0
        while (index < items.size) {
            if (items[index] !is AdItem) {
                sinceLastAd++
                if (sinceLastAd == interval) {
                    items.add(index + 1, AdItem())
                    sinceLastAd = 0
                    index++
                }
            }
            index++
        }
    }

    /** Same as [fillAds]. */
    fun fill(list: MutableList<*>) = fillAds(list)
}

/**
 * The ad loaders of content lists.
 */
fun defaultAdSlots(): Any? = AdManager
