/*
 * Returns the String-to-Int map from the shared read-receipt cache's readCountMap on every call.
 */
package pdb.app.chat

import androidx.collection.ArrayMap
import unnamed.ReadReceiptCache

object ReadReceiptMapProvider : () -> ArrayMap<String, Int> {
    override fun invoke(): ArrayMap<String, Int> {
        return ReadReceiptCache.shared.readCountMap()
    }
}
