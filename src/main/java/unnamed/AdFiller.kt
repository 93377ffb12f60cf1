package unnamed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage

class AdFiller(
    private val period: Int? = null,
    private val startIndex: Int = (4..6).random(),
    private val stepRange: List<Int> = listOf(7, 8, 9),
    private val forceInsert: Boolean = false,
) {

    var adLoader: AdLoader? = null

    private var lastResultSize = 0
    private var lastIndex = -1
    var enabled: Boolean = true

    fun reset() {
        lastIndex = -1
        lastResultSize = 0
    }

    fun fillAds(
        results: MutableList<ResultItem>,
        callback: (() -> Map<String, Any>?)? = null
    ) {
        // Stores the new size before any early return, so the next call compares against this size
        // even when no ad is added. The local keeps the previous call's size.
        val lastResultSize = lastResultSize.also { this.lastResultSize = results.size }
        val adLoader = adLoader ?: return
        if (!enabled || !AdManager.isAdEnabled()) return
        if (results.isEmpty()) return

        // The first ad goes at startIndex. Later ads go one stepRange value after the previous
        // one, 7 to 9 items by default.
        var insertIndex = if (lastIndex < 0) startIndex else lastIndex + stepRange.random()
        if (period != null) {
            // With a period the index wraps. For example, period 10, lastIndex 6 and step 8 give
            // 14 % 10 = 4.
            insertIndex %= period
        }
        if (insertIndex < results.size) {
            val ad = AdLoader.take(adLoader, true)
            Logger3.debug("PDBAD") { "Try Fill AD $insertIndex last = $lastIndex  size = ${results.size}" }
            // With no ad and no forced placeholder, the next call computes its slot from just
            // before this one.
            if (ad == null && forceInsert.not()) {
                lastIndex = insertIndex - 1
                return
            }
            // Index lies inside the previously filled range: move it towards the end of the list
            if (insertIndex < lastResultSize - stepRange.last()) {
                insertIndex = (results.size - stepRange.random()).coerceAtLeast(startIndex)
                // This is only reached when startIndex exceeds the list size. In that case nothing
                // is inserted.
                if (insertIndex > results.size) {
                    insertIndex = results.size
                    if (insertIndex < startIndex) {
                        Logger3.info(
                            "PDBAD",
                            "insert Ad $insertIndex but start $startIndex size = ${results.size}"
                        )
                        return
                    }
                }
            }
            // With forceInsert and no loaded ad, an empty NativeAdHolder placeholder is inserted
            // instead.
            val entity = ad?.copy(extra = callback?.invoke()) ?: NativeAdHolder(null)

            results.add(insertIndex, AdNativeCell(entity, adLoader))
            if (AdManager.isDebug()) {
                AppToast.showSuccessMessage("Fill AD $insertIndex -> $lastResultSize -> ${results.size}")
            }

            Logger3.debug("PDBAD") { "Fill AD $insertIndex size = ${results.size}" }
            lastIndex = insertIndex

            // Without a period, a second ad may be added in the same call. nextIndex already
            // counts the first inserted cell.
            if (period == null) {
                val nextIndex = insertIndex + stepRange.random()
                if (nextIndex < results.size) {
                    val nextAd = AdLoader.take(adLoader, true)
                    if (nextAd == null && forceInsert.not()) {
                        lastIndex = insertIndex - 1
                        return
                    }
                    val nextEntity = nextAd?.copy(extra = callback?.invoke()) ?: NativeAdHolder(null)
                    results.add(nextIndex, AdNativeCell(nextEntity, adLoader))
                    lastIndex = nextIndex
                    Logger3.debug("PDBAD") { "Fill AD $nextIndex size = ${results.size}" }
                    if (AdManager.isDebug()) {
                        AppToast.showSuccessMessage("Fill AD $insertIndex -> $lastResultSize -> ${results.size}")
                    }
                }
            }
        }
    }
}
