/*
 * Stores string values on disk in a size-bounded LRU cache. Each key is hashed before it reaches
 * the cache. put writes through an editor and commits it. get reads the stored file back as a
 * string. Failed writes are aborted, so a half-written entry is never committed. Callers should
 * flush or close the cache when done.
 */
package unnamed

import java.io.Closeable
import java.io.File
import java.io.Flushable
import java.io.IOException
import com.bumptech.glide.disklrucache.DiskLruCache
import okio.ByteString.Companion.encodeUtf8
import okio.buffer
import okio.sink
import okio.source

class DiskCache(
    directory: File,
    maxSize: Long
) : Closeable, Flushable {

    /**
     * App version 1 and one value per entry, so every entry is read and written through file index
     * 0.
     */
    private val journal = DiskLruCache.open(
        directory,
        1,
        1,
        maxSize
    )

    companion object {

        private fun hashKey(key: String): String {
            // The MD5 hex digest is always 32 lowercase hex characters, so any input string
            // becomes a key the cache accepts.
            return key.encodeUtf8().md5().hex()
        }
    }

    private fun abortQuietly(editor: DiskLruCache.Editor?) {
        try {
            editor?.abort()
        } catch (e: IOException) {
            // Failures while aborting are ignored
        }
    }

    @Throws(IOException::class, CloneNotSupportedException::class)
    fun get(key: String): String? {
        return try {
            journal.get(hashKey(key))
        } catch (_: IOException) {
            // A lookup that fails with IOException counts as a miss, but errors while reading the
            // file still reach the caller.
            null
        }?.let {
            // Reads the whole file into memory and decodes it as UTF-8, which matches the encoding
            // put uses.
            it.getFile(0).source().buffer().use { its ->
                String(its.readByteArray())
            }
        }
    }

    override fun close() {
        journal.close()
    }

    @Throws(IOException::class)
    fun put(key: String, content: String): Boolean {
        var editor = journal.edit(hashKey(key))
        // edit returns null when another edit of the same key is still open, so the put is refused
        // rather than blocking.
        if (editor == null) return false
        try {
            editor.getFile(0).sink().buffer().use {
                it.write(content.toByteArray())
            }
        } catch (e: IOException) {
            abortQuietly(editor)
            return false
        }
        return try {
            editor.commit()
            true
        } catch (e: IOException) {
            abortQuietly(editor)
            false
        }
    }

    override fun flush() {
        journal.flush()
    }
}
