package unnamed

import java.io.Closeable
import java.io.File
import java.io.Flushable
import java.io.IOException
import okhttp3.internal.cache.DiskLruCache as DiskLruJournal
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.io.FileSystem
import okio.ByteString.Companion.encodeUtf8
import okio.buffer

class DiskCache(
    directory: File,
    maxSize: Long,
    fileSystem: FileSystem = FileSystem.SYSTEM
) : Closeable, Flushable {

    private val journal = DiskLruJournal(
        fileSystem,
        directory,
        1,
        1,
        maxSize,
        TaskRunner.INSTANCE
    )

    companion object {

        // Hashing turns any key into a fixed 32-character lowercase hex name, so raw keys never
        // become entry names.
        private fun hashKey(key: String): String {
            return key.encodeUtf8().md5().hex()
        }
    }

    private fun abortQuietly(editor: DiskLruJournal.Editor?) {
        try {
            editor?.abort()
        } catch (e: IOException) {
            // Failures while aborting are ignored
        }
    }

    @Throws(IOException::class, CloneNotSupportedException::class)
    fun get(key: String): String? {
        // An IOException during lookup counts as a cache miss, but errors while reading the entry
        // still propagate.
        return try {
            journal.get(hashKey(key))
        } catch (_: IOException) {
            null
        }?.let {
            it.getSource(0).buffer().use { its ->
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
        // The journal returns no editor when the entry cannot be edited, and put reports false.
        if (editor == null) return false
        try {
            editor.newSink(0).buffer().use {
                it.write(content.toByteArray())
            }
        } catch (e: IOException) {
            // Aborting discards the partly written value so it is never committed; errors while
            // aborting are swallowed.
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
