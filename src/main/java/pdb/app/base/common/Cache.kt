package pdb.app.base.common

import androidx.annotation.Keep
import androidx.collection.ArrayMap
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.internal.io.FileSystem
import unnamed.AppContext2
import unnamed.AppLogger
import unnamed.CountFormatter
import unnamed.DiskCache
import unnamed.JsonParser

/**
 * Stores objects as JSON in per-type directories inside the app cache directory, either through
 * an LRU disk cache or as plain files.
 */
object Cache {

    /**
     * All different types of caches supported by the app. Each type has its own directory.
     */
    @Keep
    enum class Type {
        UPLOAD, NET, OTHERS, TEST, RESPONSE, Audios, AudioDownload
    }

    /**
     * One DiskCache per type, created on first use by getLruCache.
     */
    private val memoryCache = ArrayMap<Type, DiskCache>(2)

    suspend fun storeToCache(obj: Any, type: Type, filename: String, withLRU: Boolean = true) {
        withContext(Dispatchers.IO) {
            try {
                val json = JsonParser.get().toJson(obj)
                AppLogger.v("Cache") {
                    "storeToCache $type [$filename] -> \n$obj"
                }
                if (withLRU) {
                    getLruCache(type).put(filename, json)
                } else {
                    // Written straight into the type's directory, overwriting any file of the same
                    // name.
                    FileOutputStream(File(type.getCacheDir2(true), filename)).use {
                        it.write(json.toByteArray())
                    }
                }
            } catch (t: Throwable) {
                AppLogger.e(msg = "store cache: $filename $obj")
                AppLogger.e("Cache", t)
            }
        }
    }

    /** What storeToCache stored under [filename], parsed back as T; null when it is missing or unreadable. */
    suspend inline fun <reified T> loadFromCache(type: Type, filename: String, withLRU: Boolean = true): T? =
        loadFromCache(type, filename, withLRU, object : TypeToken<T>() {}.type)

    suspend inline fun <reified T> cacheLoad(withLRU: Boolean, type: Type, filename: String): T? = loadFromCache(type, filename, withLRU)

    @PublishedApi
    internal suspend fun <T> loadFromCache(type: Type, filename: String, withLRU: Boolean, typeOfT: java.lang.reflect.Type): T? =
        withContext(Dispatchers.IO) {
            try {
                val json = if (withLRU) {
                    getLruCache(type).get(filename)
                } else {
                    File(type.getCacheDir2(), filename).takeIf { it.exists() }?.readText()
                }
                json?.let { JsonParser.get().fromJson<T>(it, typeOfT) }
            } catch (t: Throwable) {
                AppLogger.e("Cache", t)
                null
            }
        }

    /**
     * maxSize applies only when the cache for this type is first created. Later calls return the
     * existing instance whatever maxSize they pass.
     */
    fun getLruCache(type: Type, maxSize: Long = CountFormatter.megabytes(200)): DiskCache {
        return synchronized(this) {
            val lru = memoryCache[type]
            if (lru != null) return lru
            val created = DiskCache(type.getCacheDir2(true), maxSize)
            memoryCache[type] = created
            created
        }
    }

    fun lruCache(type: Type): DiskCache = getLruCache(type)

    fun newFile(type: Type, filename: String): File = type.fileFor(filename)

    fun Type.fileFor(filename: String): File {
        return File(getCacheDir2(true), filename)
    }

    /**
     * Deletes the cache files of this type that were last modified at least `beforeTimeMilli`
     * milliseconds ago.
     */
    suspend fun Type.deleteAll(beforeTimeMilli: Long) {
        withContext(Dispatchers.IO) {
            // The directory is not created here; if it is missing there is nothing to delete.
            val file = getCacheDir2(false)
            if (file.exists()) {
                file.listFiles()?.asIterable()?.asSequence()?.filter {
                    // Example: 86_400_000 deletes files last modified a day or more ago, and 0
                    // deletes every file. Only direct children are checked, and File.delete fails
                    // on a non-empty subdirectory.
                    it.exists() && System.currentTimeMillis() - it.lastModified() >= beforeTimeMilli
                }?.forEach { it.delete() }
            }
        }
    }

    suspend fun Type.deleteAll() {
        withContext(Dispatchers.IO) {
            getCacheDir2().takeIf { it.exists() }?.let { FileSystem.SYSTEM.deleteContents(it) }
        }
    }

    /** The same directory, for callers that name the type as the first argument. */
    @JvmName("getCacheDirOf")
    fun getCacheDir2(type: Type, createIfMissing: Boolean = false): File = type.getCacheDir2(createIfMissing)

    fun getCacheDir(type: Type, createIfMissing: Boolean = false): File = type.getCacheDir2(createIfMissing)

    fun cacheDir(type: Type): File = type.getCacheDir2()

    /**
     * Get cache directory inside `context.cacheDir`, named after this type in lower case, and
     * return it. If it does not exist, it will be created when `createIfMissing = true`.
     */
    fun Type.getCacheDir2(createIfMissing: Boolean = false): File {
        val context = AppContext2.get()
        val base = context.cacheDir
        // Example: AudioDownload maps to "audiodownload". Renaming a constant changes its
        // directory and leaves the old data behind; @Keep keeps the names through shrinking.
        val dir = File(base, name.lowercase())
        if (createIfMissing && !dir.exists()) {
            dir.mkdir()
        }
        return dir
    }
}
