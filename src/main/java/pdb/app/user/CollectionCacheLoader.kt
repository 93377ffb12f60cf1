/*
 * Loads the default-collections data from the LRU or file cache by calling the generic
 * loadFromCache with a concrete TypeToken; null when absent or unreadable.
 */
package pdb.app.user

import com.google.gson.reflect.TypeToken
import pdb.app.base.common.Cache
import pdb.app.repo.collections.AllUserDefaultCollectionData

internal object CollectionCacheLoader {
    fun loadFromCache(withLRU: Boolean, type: Cache.Type, filename: String): AllUserDefaultCollectionData? {
        return loadFromCache(withLRU, type, filename, object : TypeToken<AllUserDefaultCollectionData>() {})
    }

}
