package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap

/**
 * Hands download progress of image URLs to the screens waiting for them. Response bodies report
 * through it as a [ProgressResponseBody.ProgressListener]; listeners hear on the main thread.
 */
object ImageProgressManager : ProgressResponseBody.ProgressListener {

    private val listeners = ConcurrentHashMap<String, CacheProgressListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun addListener(url: String, listener: CacheProgressListener) {
        listeners[url] = listener
    }

    @JvmStatic
    fun removeListener(url: String) {
        listeners.remove(url)
    }

    override fun onProgress(requestUrl: String, bytesRead: Long, totalBytes: Long) {
        val listener = listeners[requestUrl] ?: return
        val percent = if (totalBytes > 0) (bytesRead * 100 / totalBytes).toInt().coerceIn(0, 100) else 0
        mainHandler.post { listener.onProgress(requestUrl, false, percent, bytesRead, totalBytes) }
    }
}
