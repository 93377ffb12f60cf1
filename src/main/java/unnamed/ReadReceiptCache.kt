package unnamed

import androidx.collection.ArrayMap

/** How many members read each group message (message id to count), kept while the app runs. */
class ReadReceiptCache private constructor() {
    private val counts = ArrayMap<String, Int>()

    fun readCountMap(): ArrayMap<String, Int> = counts

    companion object {
        val shared = ReadReceiptCache()
    }
}
