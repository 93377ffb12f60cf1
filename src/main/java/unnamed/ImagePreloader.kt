package unnamed

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the views showing an image how far its download is: views register a [ProgressListener]
 * for a url, and the image loader reports progress through [dispatch].
 */
object ImagePreloader {
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressListener>>()

    fun addProgressListener(url: String, listener: ProgressListener) {
        listeners.getOrPut(url) { CopyOnWriteArrayList() }.addIfAbsent(listener)
    }

    fun removeProgressListener(url: String) {
        listeners.remove(url)
    }

    /** Reports the download progress of [url] to its listeners; a complete download drops them. */
    fun dispatch(url: String, bytesRead: Long, totalBytes: Long) {
        val list = listeners[url] ?: return
        val complete = totalBytes in 1..bytesRead
        val percent = if (totalBytes > 0) (bytesRead * 100 / totalBytes).toInt() else 0
        list.forEach { it.onProgress(url, complete, percent, bytesRead, totalBytes) }
        if (complete) listeners.remove(url)
    }
}
