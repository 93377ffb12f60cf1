/*
 * Builds Glide's disk cache as a MultiDiskCache made of size-limited DiskLruCacheWrapper
 * instances, one per CacheType directory. PostImage and Temp go in a map, and Default is passed
 * separately. The single shared instance stores the last cache it built, and getCacheFile looks
 * files up by key in that cache. getCacheFile returns null until Glide has called build.
 */
package pdb.app.common.glide

import androidx.collection.ArrayMap
import java.io.File
import unnamed.AppContextProvider
import unnamed.CacheDirs
import unnamed.CacheType
import com.bumptech.glide.load.Key
import unnamed.CombinedCacheKey
import unnamed.DiskCacheHolder
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper
import com.bumptech.glide.load.engine.cache.DiskCache
import unnamed.MultiDiskCache

class PdbDiskCacheFactory : DiskCache.Factory {

	var cache: MultiDiskCache? = null
		private set

	/**
	 * Creates the type's directory if it is missing before wrapping it. The default limit is 250 ×
	 * 1024 × 1024 = 262,144,000 bytes.
	 */
	fun createDiskCache(type: CacheType, maxSize: Long = 250L * 1024 * 1024): DiskCacheHolder {
		val file = CacheDirs.getCacheDir(type, AppContextProvider.getContext())
		if (!file.exists()) {
			file.mkdir()
		}
		val diskCache = DiskLruCacheWrapper.create(file, maxSize)
		return DiskCacheHolder(diskCache)
	}

	override fun build(): DiskCache {
		val map: MutableMap<CacheType, DiskCacheHolder> = ArrayMap(1)
		map[CacheType.PostImage] = createDiskCache(CacheType.PostImage)
		// Temp is capped at 50 × 1024 × 1024 bytes. PostImage and Default keep the 250 MiB
		// default.
		map[CacheType.Temp] = createDiskCache(CacheType.Temp, 50L * 1024 * 1024)
		return MultiDiskCache(map, createDiskCache(CacheType.Default)).also {
			cache = it
		}
	}

	companion object {

		private val INSTANCE = PdbDiskCacheFactory()
		fun getInstance(): PdbDiskCacheFactory {
			return INSTANCE
		}

		fun createKey(sourceKey: Key, signKey: Key): Key {
			// Uses reflection to make the first declared constructor of CombinedCacheKey
			// accessible, then calls it with the source key and the signature key in that order.
			return CombinedCacheKey::class.java.declaredConstructors.first().run {
				isAccessible = true
				newInstance(sourceKey, signKey) as Key
			}
		}

		fun getCacheFile(key: Key): File? {
			return getInstance().cache?.get(key)
		}
	}
}
